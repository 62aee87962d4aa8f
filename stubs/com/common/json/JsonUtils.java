// Stand-in for the app vendor's JSON helper com.common.json.JsonUtils, over Gson and org.json.
package com.common.json;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static <T> T fromJson(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	/** A field that a subclass declares again under the same name is written once, with the subclass's value. */
	public static String toJson(Object object) {
		Gson gson = new Gson();
		try {
			return gson.toJson(object);
		} catch (IllegalArgumentException duplicateField) {
			JsonObject out = new JsonObject();
			try {
				for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || out.has(f.getName())) continue;
						f.setAccessible(true);
						if (f.get(object) != null) out.add(f.getName(), gson.toJsonTree(f.get(object)));
					}
				}
			} catch (IllegalAccessException e) {
				throw duplicateField;
			}
			return gson.toJson(out);
		}
	}

	public static JSONObject parseObject(String json) throws JSONException {
		return new JSONObject(json);
	}
}
