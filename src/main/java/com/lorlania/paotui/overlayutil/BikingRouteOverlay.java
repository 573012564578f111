/*
 * Turns one Baidu cycling route into overlay options that OverlayManager adds, removes and zooms
 * to. setData must run before addToMap, because getOverlayOptions reads the stored route. The
 * options come out in a fixed order: the polyline, then the start marker at the starting node,
 * then the end marker at the terminal node, with icons from the two getters.
 */
package com.lorlania.paotui.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.lorlania.paotui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cycling route: one polyline plus a start and an end marker.
 */
public class BikingRouteOverlay extends OverlayManager {
	private BikingRouteLine route;

	public BikingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(BikingRouteLine line) {
		route = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<LatLng> points = new ArrayList<LatLng>();
		// Waypoints of all steps are joined in step order, so steps of 3 and 4 points give one
		// polyline of 7 points.
		for (BikingRouteLine.BikingStep step : route.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		list.add(new PolylineOptions().points(points));
		list.add(new MarkerOptions().position(route.getStarting().getLocation()).icon(getStartMarker()));
		list.add(new MarkerOptions().position(route.getTerminal().getLocation()).icon(getTerminalMarker()));
		return list;
	}

	// The start marker's icon; subclasses may change it.
	public BitmapDescriptor getStartMarker() {
		return BitmapDescriptorFactory.fromResource(R.mipmap.fahuo);
	}

	// The end marker's icon; subclasses may change it.
	public BitmapDescriptor getTerminalMarker() {
		return BitmapDescriptorFactory.fromResource(R.mipmap.shouhuo);
	}

	// Marker taps do nothing.
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
