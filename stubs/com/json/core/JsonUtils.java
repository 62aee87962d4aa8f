// Stand-in for the app vendor's JSON helper com.json.core.JsonUtils (fastjson-like), over Gson.
package com.json.core;

import com.google.gson.Gson;

public class JsonUtils {
	public static <T> T parseObject(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	public static JsonHolder toJson(Object object) {
		return new JsonHolder(new Gson().toJson(object));
	}
}
