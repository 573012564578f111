package com.baidu.mapapi.search.core;

import java.util.List;

/**
 * 替身：百度检索 SDK 的 RouteLine（一条路线：起终点、距离和分段）。
 */
public class RouteLine<T> {

	protected RouteNode starting;
	protected RouteNode terminal;
	protected int distance;
	protected List<T> steps;

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	/** 距离，米 */
	public int getDistance() {
		return distance;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
