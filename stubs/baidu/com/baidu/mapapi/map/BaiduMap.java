// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BaiduMap, written from this project's calls.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * The map controller of a MapView: keeps the last status, the overlays and the marker listener.
 */
public class BaiduMap {
	MapStatus mapStatus;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	/** Called when a marker is tapped; returns true when handled. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.mapStatus;
	}

	/** Adds the overlay described by the options and returns it (a Marker for MarkerOptions). */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay. */
	public void clear() {
		overlays.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
