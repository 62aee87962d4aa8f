package com.eldara.master.model;

/**
 * isLocation is set locally (1 marks the located-city row), it is not part of the JSON.
 */
public class CityBean {
	private String cid;
	private String name;
	private String letter;
	private int isLocation;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public int getIsLocation() {
		return isLocation;
	}

	public void setIsLocation(int isLocation) {
		this.isLocation = isLocation;
	}
}
