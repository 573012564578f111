package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's PoiIndoorResult (the stand-in does no indoor search).
 */
public class PoiIndoorResult extends SearchResult {
}
