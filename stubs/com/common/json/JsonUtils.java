// Stand-in for the app vendor's JSON helper com.common.json.JsonUtils, over Gson and org.json.
package com.common.json;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static <T> T fromJson(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	public static String toJson(Object object) {
		return new Gson().toJson(object);
	}

	public static JSONObject parseObject(String json) throws JSONException {
		return new JSONObject(json);
	}
}
