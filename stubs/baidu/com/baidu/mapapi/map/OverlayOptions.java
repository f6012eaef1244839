// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.OverlayOptions, written from this project's calls.
package com.baidu.mapapi.map;

/**
 * Describes an overlay; BaiduMap.addOverlay turns it into one.
 */
public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
