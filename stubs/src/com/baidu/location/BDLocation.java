package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's BDLocation (one location fix: coordinates, address and
 * nearby places).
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

	/** Nearby places, nearest first, never null. */
	public List<Poi> getPoiList() {
		return poiList;
	}

	@Override
	public String toString() {
		return "BDLocation[" + latitude + "," + longitude + " " + addrStr + "]";
	}
}
