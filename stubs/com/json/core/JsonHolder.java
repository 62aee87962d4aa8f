// Stand-in for the app vendor's com.json.core.JsonHolder: a JSON value made by JsonUtils.toJson.
package com.json.core;

public class JsonHolder {
	private final String json;

	JsonHolder(String json) {
		this.json = json;
	}

	public String toJsonString() {
		return json;
	}
}
