package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult (a point's address parts and nearby
 * places).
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

	/** The point looked up. */
	public LatLng getLocation() {
		return location;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/** Nearby places, nearest first. */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
