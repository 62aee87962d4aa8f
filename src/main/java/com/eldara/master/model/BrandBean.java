/*
 * One brand entry from a BrandResponse; with private fields and no setters, only a deserializer
 * fills it.
 */
package com.eldara.master.model;

public class BrandBean {
	private String id;
	private String name;
	private String letter;
	private String logo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLetter() {
		return letter;
	}

	public String getLogo() {
		return logo;
	}
}
