// Stand-in for the Baidu search SDK's BikingRouteLine. The stand-in's route is one straight line
// from start to end, and its distance is the straight-line distance.
package com.baidu.mapapi.search.route;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

public class BikingRouteLine extends RouteLine<BikingRouteLine.BikingStep> {

	BikingRouteLine(LatLng from, LatLng to) {
		starting = RouteNode.location(from);
		terminal = RouteNode.location(to);
		distance = (int) Math.round(PlaceTable.distance(from, to));
		steps = Collections.singletonList(new BikingStep(Arrays.asList(from, to)));
	}

	/** One step of the route. */
	public static class BikingStep {
		private final List<LatLng> wayPoints;

		BikingStep(List<LatLng> wayPoints) {
			this.wayPoints = wayPoints;
		}

		/** The points this step passes through. */
		public List<LatLng> getWayPoints() {
			return wayPoints;
		}
	}
}
