/*
 * Envelope of a brand-list reply: status code, message and the BrandBean list in result.
 */
package com.eldara.master.model;

import java.util.List;

public class BrandResponse {
	private int code;
	private String message;
	private List<BrandBean> result;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<BrandBean> getResult() {
		return result;
	}
}
