package com.eldara.master.model;

import java.util.List;

/**
 * A contact from the address book; letters is the sort letter of the name.
 */
public class Person {
	private String name;
	private String letters;
	private List<String> phone;

	public Person(String name, String letters, List<String> phone) {
		this.name = name;
		this.letters = letters;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getLetters() {
		return letters;
	}

	public List<String> getPhone() {
		return phone;
	}
}
