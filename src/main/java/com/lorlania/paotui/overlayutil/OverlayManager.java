package com.lorlania.paotui.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组覆盖物的管理：一起加到地图、一起移除、缩放到能看见全部标记
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected BaiduMap baiduMap;
	private List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	// 要加到地图上的覆盖物
	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			overlays.add(baiduMap.addOverlay(options));
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		overlays.clear();
	}

	// 以全部标记的中点为中心，按它们的跨度定缩放级别
	public void zoomToSpan() {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		boolean any = false;
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				LatLng p = ((Marker) overlay).getPosition();
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
				any = true;
			}
		}
		if (!any) {
			return;
		}
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		// 级别 z 时一屏约 360/2^z 度，留一倍余量
		float zoom = span > 0 ? (float) Math.min(18, Math.log(180 / span) / Math.log(2)) : 18;
		LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(center).zoom(zoom).build()));
	}
}
