/*
 * Envelope of a city-list reply: status code, message and the CityBean list in result.
 */
package com.eldara.master.model;

import java.util.List;

public class CityResponse {
	private int code;
	private String message;
	private List<CityBean> result;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<CityBean> getResult() {
		return result;
	}
}
