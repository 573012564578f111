package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * 替身：百度检索 SDK 的 ReverseGeoCodeResult（点的地址组成和附近地点）。
 */
public class ReverseGeoCodeResult extends SearchResult {

	LatLng location;
	final AddressComponent addressDetail = new AddressComponent();
	final List<PoiInfo> poiList = new ArrayList<PoiInfo>();

	public static class AddressComponent {
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	/** 所查的点 */
	public LatLng getLocation() {
		return location;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/** 附近地点，由近到远 */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
