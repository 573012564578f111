package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's BikingRouteResult.
 */
public class BikingRouteResult extends SearchResult {

	final List<BikingRouteLine> routeLines = new ArrayList<BikingRouteLine>();

	public List<BikingRouteLine> getRouteLines() {
		return routeLines;
	}
}
