// Stand-in for the OneAPM agent's JSONArrayInstrumentation: calls org.json directly.
package com.blueware.agent.android.instrumentation;

import org.json.JSONArray;

public class JSONArrayInstrumentation {
	public static String toString(JSONArray array) {
		return array.toString();
	}
}
