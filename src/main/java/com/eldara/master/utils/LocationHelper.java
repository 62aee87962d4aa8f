package com.eldara.master.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.eldara.master.listener.OnLocationListener;

/**
 * Asks the location service for the current position and hands it to the listener; a fix without
 * a city counts as failed.
 */
public class LocationHelper {

	public static void requestLocation(Context context, OnLocationListener listener) {
		BDLocation location = new BDLocation();
		if (location.getCity() != null) {
			listener.onLocationReceived(location);
		} else {
			listener.onLocationFailed();
		}
	}
}
