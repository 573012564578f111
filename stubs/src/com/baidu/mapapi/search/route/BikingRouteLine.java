package com.baidu.mapapi.search.route;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

/**
 * 替身：百度检索 SDK 的 BikingRouteLine。替身的路线是起点到终点的一段直线，距离为直线距离。
 */
public class BikingRouteLine extends RouteLine<BikingRouteLine.BikingStep> {

	BikingRouteLine(LatLng from, LatLng to) {
		starting = RouteNode.location(from);
		terminal = RouteNode.location(to);
		distance = (int) Math.round(PlaceTable.distance(from, to));
		steps = Collections.singletonList(new BikingStep(Arrays.asList(from, to)));
	}

	/** 路线的一段 */
	public static class BikingStep {
		private final List<LatLng> wayPoints;

		BikingStep(List<LatLng> wayPoints) {
			this.wayPoints = wayPoints;
		}

		/** 这段经过的点 */
		public List<LatLng> getWayPoints() {
			return wayPoints;
		}
	}
}
