package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度检索 SDK 的 RouteNode（路线的起点或终点）。
 */
public class RouteNode {

	private LatLng location;

	public static RouteNode location(LatLng location) {
		RouteNode node = new RouteNode();
		node.location = location;
		return node;
	}

	public LatLng getLocation() {
		return location;
	}
}
