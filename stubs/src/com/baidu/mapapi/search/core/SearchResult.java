package com.baidu.mapapi.search.core;

/**
 * 替身：百度检索 SDK 的 SearchResult（各检索结果的基类，带错误码）。
 */
public class SearchResult {

	public ERRORNO error = ERRORNO.NO_ERROR;

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
	}
}
