package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度检索 SDK 的 PoiNearbySearchOption（某点周围半径内关键字检索，分页）。
 */
public class PoiNearbySearchOption {

	String keyword;
	LatLng location;
	int radius = 1000;
	int pageNum;
	int pageCapacity = 10;

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	/** 米 */
	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	/** 从 0 起 */
	public PoiNearbySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
		return this;
	}
}
