package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * 替身：百度检索 SDK 的 RoutePlanSearch。骑行路线为起点到终点的一条直线路线；
 * 结果在主线程交给当时设置的监听。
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
