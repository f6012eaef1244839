// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.poi.PoiResult, written from this project's calls.
package com.baidu.mapapi.search.poi;

/**
 * Result of a POI search; the stand-in's results are always empty.
 */
public class PoiResult {
	PoiResult() {
	}
}
