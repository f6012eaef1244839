// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdateFactory, written from this project's calls.
package com.baidu.mapapi.map;

/**
 * Makes MapStatusUpdates.
 */
public final class MapStatusUpdateFactory {
	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
