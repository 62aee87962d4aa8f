/*
 * Bare reply envelope, for calls where only code and message count.
 */
package com.eldara.master.model;

public class UserBeanExtend {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
