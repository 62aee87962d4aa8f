package com.eldara.master.model;

/**
 * Auth state the server sends with responses; auth_code 11000 means approved, 11003, 11004 and
 * 11006 mean the approval is pending or failed.
 */
public class AuthMessage {
	private int auth_code;
	private String auth_message;

	public int getAuth_code() {
		return auth_code;
	}

	public void setAuth_code(int auth_code) {
		this.auth_code = auth_code;
	}

	public String getAuth_message() {
		return auth_message;
	}
}
