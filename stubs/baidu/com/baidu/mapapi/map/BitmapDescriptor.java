// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptor, written from this project's calls.
package com.baidu.mapapi.map;

/**
 * A marker icon, kept as its drawable resource id.
 */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
