// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PolylineOptions, written from this project's calls.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/**
 * Describes a line through points.
 */
public final class PolylineOptions extends OverlayOptions {
	int width;
	int color;
	final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	/** ARGB colour. */
	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points.clear();
		this.points.addAll(points);
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Overlay();
	}
}
