package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK's POI search result listener.
 */
public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);

	void onGetPoiIndoorResult(PoiIndoorResult result);
}
