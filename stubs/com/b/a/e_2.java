// Stand-in for an obfuscated JSON object (fastjson JSONObject-like): d(key) = getString.
package com.b.a;

import java.util.HashMap;

public class e_2 extends HashMap<String, Object> {
	public String d(String key) {
		Object v = get(key);
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v == null ? null : v.toString();
	}
}
