package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 替身：百度检索 SDK 的 PoiDetailResult（替身不做详情检索）。
 */
public class PoiDetailResult extends SearchResult {
}
