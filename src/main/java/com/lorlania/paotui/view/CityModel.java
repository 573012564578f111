package com.lorlania.paotui.view;

/**
 * One province, city or district entry.
 */
public class CityModel {
	private String area_name;

	public CityModel(String area_name) {
		this.area_name = area_name;
	}

	public String getArea_name() {
		return area_name;
	}

	// The text the picker shows.
	@Override
	public String toString() {
		return area_name;
	}
}
