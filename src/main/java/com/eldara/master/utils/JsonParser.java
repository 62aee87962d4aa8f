package com.eldara.master.utils;

import com.eldara.log.BcbLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads iFlytek dictation (iat) results.
 */
public class JsonParser {

	/**
	 * Joins the first candidate word of every slot in a result such as
	 * {"sn":1,"ws":[{"cw":[{"w":"你好"}]},{"cw":[{"w":"。"}]}]}, giving "你好。". Text that is not
	 * such JSON gives what was read before the error.
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				text.append(candidates.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		return text.toString();
	}
}
