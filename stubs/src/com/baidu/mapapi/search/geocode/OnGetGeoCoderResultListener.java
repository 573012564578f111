package com.baidu.mapapi.search.geocode;

/**
 * 替身：百度检索 SDK 的地理编码结果监听。
 */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
