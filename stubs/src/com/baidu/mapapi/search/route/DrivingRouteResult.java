package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's DrivingRouteResult (the stand-in plans no such routes).
 */
public class DrivingRouteResult extends SearchResult {
}
