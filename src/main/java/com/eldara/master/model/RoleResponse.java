/*
 * Envelope whose result is the Role of a phone number.
 */
package com.eldara.master.model;

public class RoleResponse {
	private int code;
	private String message;
	private Role result;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Role getResult() {
		return result;
	}
}
