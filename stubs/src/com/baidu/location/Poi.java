package com.baidu.location;

/**
 * 替身：百度定位 SDK 的 Poi（定位点附近的一个地点）。
 */
public class Poi {

	private final String name;

	Poi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
