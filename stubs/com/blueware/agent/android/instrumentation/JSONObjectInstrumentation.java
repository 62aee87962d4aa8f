// Stand-in for the OneAPM agent's JSONObjectInstrumentation: calls org.json directly.
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses and prints org.json objects without recording any trace, unlike the agent.
 */
public class JSONObjectInstrumentation {
	public static JSONObject init(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static String toString(JSONObject object) {
		return object.toString();
	}

	public static String toString(JSONObject object, int indentSpaces) throws JSONException {
		return object.toString(indentSpaces);
	}
}
