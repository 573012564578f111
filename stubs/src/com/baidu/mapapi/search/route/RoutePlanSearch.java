package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's RoutePlanSearch. A cycling route is one straight-line route
 * from start to end; results go on the main thread to the listener set at that time.
 */
public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean bikingSearch(BikingRoutePlanOption option) {
		final BikingRouteResult result = new BikingRouteResult();
		if (option.from == null || option.to == null || option.from.location == null || option.to.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.routeLines.add(new BikingRouteLine(option.from.location, option.to.location));
		}
		PlaceTable.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetBikingRouteResult(result);
				}
			}
		});
		return true;
	}
}
