package com.eldara.master.model;

/**
 * Answer of code/getinvitecode: the result is the mechanic's invite code.
 */
public class InviteResponse {
	private int code;
	private String message;
	private String result;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getResult() {
		return result;
	}
}
