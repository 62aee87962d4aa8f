// Stand-in for the app vendor's com.json.util.JsonHolder: an editable JSON object over org.json.
package com.json.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHolder {
	private final JSONObject object;

	private JsonHolder(JSONObject object) {
		this.object = object;
	}

	/** Text that is not a JSON object gives an empty holder. */
	public static JsonHolder parse(String json) {
		try {
			return new JsonHolder(new JSONObject(json));
		} catch (Exception e) {
			return new JsonHolder(new JSONObject());
		}
	}

	public JsonHolder put(String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public String toJson() {
		return object.toString();
	}
}
