package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PlaceTable.Place;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * 替身：百度检索 SDK 的 PoiSearch。在 PlaceTable 的地点表中按关键字（名称或地址）检索并分页；
 * 结果在主线程交给当时设置的监听，没有结果时 error 为 RESULT_NOT_FOUND。
 */
public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : PlaceTable.inCity(option.city)) {
			if (PlaceTable.matches(p, option.keyword)) {
				found.add(p);
			}
		}
		deliver(found, option.pageNum, option.pageCapacity);
		return true;
	}

	/** 半径内的地点由近到远 */
	public boolean searchNearby(PoiNearbySearchOption option) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : PlaceTable.byDistance(PlaceTable.all(), option.location)) {
			if (PlaceTable.distance(p.location, option.location) <= option.radius
					&& PlaceTable.matches(p, option.keyword)) {
				found.add(p);
			}
		}
		deliver(found, option.pageNum, option.pageCapacity);
		return true;
	}

	private void deliver(List<Place> found, int pageNum, int pageCapacity) {
		final PoiResult result = new PoiResult();
		for (int i = pageNum * pageCapacity; i < found.size() && i < (pageNum + 1) * pageCapacity; i++) {
			result.pois.add(found.get(i).toPoi());
		}
		if (result.pois.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		PlaceTable.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}
}
