// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdate, written from this project's calls.
package com.baidu.mapapi.map;

/**
 * A change of map status, applied by BaiduMap.setMapStatus.
 */
public final class MapStatusUpdate {
	final MapStatus mapStatus;

	MapStatusUpdate(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}
}
