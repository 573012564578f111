package com.baidu.mapapi.search.geocode;

/**
 * 替身：百度检索 SDK 的 GeoCodeOption（城市加地址）。
 */
public class GeoCodeOption {

	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
