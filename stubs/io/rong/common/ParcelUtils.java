// Stand-in for RongCloud's ParcelUtils: writes and reads nullable values of a message's Parcel.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has only String and Parcelable overloads; RongCloud's ParcelUtils also covers numbers, lists and
 * maps.
 */
public class ParcelUtils {
	public static void writeToParcel(Parcel out, String value) {
		out.writeInt(value == null ? 0 : 1);
		if (value != null) out.writeString(value);
	}

	public static void writeToParcel(Parcel out, Parcelable value) {
		out.writeInt(value == null ? 0 : 1);
		if (value != null) out.writeParcelable(value, 0);
	}

	public static String readFromParcel(Parcel in) {
		return in.readInt() == 0 ? null : in.readString();
	}

	public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> type) {
		return in.readInt() == 0 ? null : type.cast(in.readParcelable(type.getClassLoader()));
	}
}
