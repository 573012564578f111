package com.baidu.mapapi.search.core;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's RouteLine (one route: start, end, distance and steps).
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

	/** Distance, in metres. */
	public int getDistance() {
		return distance;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
