package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 替身：百度检索 SDK 的 PoiIndoorResult（替身不做室内检索）。
 */
public class PoiIndoorResult extends SearchResult {
}
