// Stand-in for RongCloud's CommandNotificationMessage: a named command with a data string.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no byte[] decoding constructor, Parcelable CREATOR or getName, which RongCloud's
 * CommandNotificationMessage provides.
 */
@MessageTag(value = "RC:CmdNtf", flag = 1)
public class CommandNotificationMessage extends MessageContent {
	private final String name, data;

	public CommandNotificationMessage(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public String getData() {
		return data;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("name", name);
			json.putOpt("data", data);
		} catch (JSONException e) {
			return null;
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(data);
	}
}
