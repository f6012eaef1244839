// Stand-in for the Baidu map SDK interface com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener, written from this project's calls.
package com.baidu.mapapi.search.poi;

/**
 * Receives POI search results.
 */
public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
