package com.baidu.mapapi.search.poi;

/**
 * 替身：百度检索 SDK 的 POI 检索结果监听。
 */
public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);

	void onGetPoiIndoorResult(PoiIndoorResult result);
}
