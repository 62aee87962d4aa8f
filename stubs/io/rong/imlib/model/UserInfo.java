// Stand-in for RongCloud IMLib's UserInfo: the sender carried with a message.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The portrait is a String here, read with getPortrait; RongCloud's UserInfo takes a Uri and
 * returns it from getPortraitUri.
 */
public class UserInfo implements Parcelable {
	private final String userId, name, portrait;

	public UserInfo(String userId, String name, String portrait) {
		this.userId = userId;
		this.name = name;
		this.portrait = portrait;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(name);
		dest.writeString(portrait);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in.readString(), in.readString(), in.readString());
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
