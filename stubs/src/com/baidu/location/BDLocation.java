package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：百度定位 SDK 的 BDLocation（一次定位结果：坐标、地址和附近地点）。
 */
public class BDLocation {

	double latitude;
	double longitude;
	String city;
	String district;
	String street;
	String streetNumber;
	String addrStr;
	final List<Poi> poiList = new ArrayList<Poi>();

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** 附近地点，由近到远，不为 null */
	public List<Poi> getPoiList() {
		return poiList;
	}

	@Override
	public String toString() {
		return "BDLocation[" + latitude + "," + longitude + " " + addrStr + "]";
	}
}
