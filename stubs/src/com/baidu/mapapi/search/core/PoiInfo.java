package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度检索 SDK 的 PoiInfo（一个地点）。
 */
public class PoiInfo {

	public String name;
	public String address;
	public String city;
	public LatLng location;
}
