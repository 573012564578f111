package com.lorlania.paotui.view;

/**
 * 省/市/区 一项
 */
public class CityModel {
	private String area_name;

	public CityModel(String area_name) {
		this.area_name = area_name;
	}

	public String getArea_name() {
		return area_name;
	}

	// 选择器显示的文字
	@Override
	public String toString() {
		return area_name;
	}
}
