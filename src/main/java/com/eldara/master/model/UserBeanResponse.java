/*
 * Envelope of a reply that carries the user as a UserBean in result.
 */
package com.eldara.master.model;

public class UserBeanResponse {
	private int code;
	private String message;
	private UserBean result;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public UserBean getResult() {
		return result;
	}
}
