// Stand-in for the Baidu location SDK's BDLocation: the fix is the position the run sets with set(...).
package com.baidu.location;

public class BDLocation {
	private static String sCity;
	private static double sLatitude, sLongitude;

	private final String city = sCity;
	private final double latitude = sLatitude, longitude = sLongitude;

	/** Sets the position that later BDLocation objects report. */
	public static void set(String city, double latitude, double longitude) {
		sCity = city;
		sLatitude = latitude;
		sLongitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
