// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation, written from this project's calls.
package com.baidu.location;

/**
 * One location fix: coordinates and, when the client asked for it, a readable address.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address text, or null when the option did not ask for addresses. */
	public String getAddrStr() {
		return addrStr;
	}
}
