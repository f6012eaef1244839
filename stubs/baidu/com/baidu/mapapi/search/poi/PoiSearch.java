// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.poi.PoiSearch, written from this project's calls.
package com.baidu.mapapi.search.poi;

/**
 * POI search. The project only creates it, sets the listener and destroys it; it never starts a
 * search, so no result is ever sent.
 */
public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
