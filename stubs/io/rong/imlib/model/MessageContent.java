// Stand-in for RongCloud IMLib's MessageContent: the body of a message, encoded as JSON bytes.
package io.rong.imlib.model;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
	private UserInfo userInfo;

	public abstract byte[] encode();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** The attached user as {"id", "name", "portrait"}, or null without one. */
	public JSONObject getJSONUserInfo() {
		if (userInfo == null || userInfo.getUserId() == null) return null;
		JSONObject json = new JSONObject();
		try {
			json.put("id", userInfo.getUserId());
			json.putOpt("name", userInfo.getName());
			json.putOpt("portrait", userInfo.getPortrait());
		} catch (JSONException e) {
			return null;
		}
		return json;
	}

	public UserInfo parseJsonToUserInfo(JSONObject json) {
		String id = json.optString("id", null);
		return id == null ? null : new UserInfo(id, json.optString("name", null), json.optString("portrait", null));
	}
}
