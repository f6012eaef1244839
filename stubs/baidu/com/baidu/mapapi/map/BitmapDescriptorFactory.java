// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptorFactory, written from this project's calls.
package com.baidu.mapapi.map;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
