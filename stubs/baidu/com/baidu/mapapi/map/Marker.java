// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Marker, written from this project's calls.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * A point marker, built from MarkerOptions.
 */
public class Marker extends Overlay {
	final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;
	final boolean draggable;
	private final Bundle extraInfo;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		zIndex = options.zIndex;
		draggable = options.draggable;
		extraInfo = options.extraInfo;
	}

	/** The bundle given to MarkerOptions.extraInfo, or null. */
	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
