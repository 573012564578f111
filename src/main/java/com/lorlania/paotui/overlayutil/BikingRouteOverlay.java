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
 * 骑行路线：一条折线加起点、终点两个标记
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
		for (BikingRouteLine.BikingStep step : route.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		list.add(new PolylineOptions().points(points));
		list.add(new MarkerOptions().position(route.getStarting().getLocation()).icon(getStartMarker()));
		list.add(new MarkerOptions().position(route.getTerminal().getLocation()).icon(getTerminalMarker()));
		return list;
	}

	// 起点图标，子类可换
	public BitmapDescriptor getStartMarker() {
		return BitmapDescriptorFactory.fromResource(R.mipmap.fahuo);
	}

	// 终点图标，子类可换
	public BitmapDescriptor getTerminalMarker() {
		return BitmapDescriptorFactory.fromResource(R.mipmap.shouhuo);
	}

	// 点标记不做什么
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
