// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.poi.PoiDetailResult, written from this project's calls.
package com.baidu.mapapi.search.poi;

/**
 * Detail of one POI; the stand-in's results are always empty.
 */
public class PoiDetailResult {
	PoiDetailResult() {
	}
}
