package com.eldara.master.model;

/**
 * user_type of a phone number: 1 mechanic (may log in), 0 car owner, -1 no account.
 */
public class Role {
	private int user_type;

	public int getUser_type() {
		return user_type;
	}
}
