/*
 * Mutable row for a brand list sorted by letter, holding the id, name, image URL and sort letter.
 * All four start null and are filled through setters.
 */
package com.eldara.master.model;

/**
 * A brand with the letter it is sorted under.
 */
public class SortModel {
	private String id;
	private String name;
	private String imageUrl;
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
