package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 替身：百度检索 SDK 的 MassTransitRouteResult（替身不做此类路线）。
 */
public class MassTransitRouteResult extends SearchResult {
}
