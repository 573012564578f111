package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PlaceTable.Place;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's PoiSearch. Searches PlaceTable's places by keyword (name or
 * address) and pages the results; results go on the main thread to the listener set at that time,
 * and with no results error is RESULT_NOT_FOUND.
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

	/** The places within the radius, nearest first. */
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
