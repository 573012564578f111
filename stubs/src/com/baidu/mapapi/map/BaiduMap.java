package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度地图 SDK 的 BaiduMap。保存地图状态、覆盖物、UI 设置、定位数据和监听；
 * 状态改变后在主线程依次回调 onMapStatusChangeStart、onMapStatusChange、onMapStatusChangeFinish。
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	/** 初始状态与真实 SDK 一样在北京 */
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private MyLocationData locationData;
	private OnMapLoadedCallback loadedCallback;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerClickListener;
	private boolean changePending;

	BaiduMap() {
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		move(update);
	}

	/** 不做动画，直接到位 */
	public void animateMapStatus(MapStatusUpdate update) {
		move(update);
	}

	/** 中心或缩放真有变化时，才在主线程通知一次（连续几次改变合为一次） */
	private void move(MapStatusUpdate update) {
		LatLng target = update.status.target != null ? update.status.target : status.target;
		float zoom = Float.isNaN(update.status.zoom) ? status.zoom : update.status.zoom;
		if (target.latitude == status.target.latitude && target.longitude == status.target.longitude
				&& zoom == status.zoom) {
			return;
		}
		status = new MapStatus(target, zoom);
		if (changePending) {
			return;
		}
		changePending = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				changePending = false;
				MapStatus s = status;
				OnMapStatusChangeListener l = statusListener;
				if (l != null) {
					l.onMapStatusChangeStart(s);
					l.onMapStatusChangeStart(s, 3);// REASON_DEVELOPER_ANIMATION
					l.onMapStatusChange(s);
					l.onMapStatusChangeFinish(s);
				}
			}
		});
	}

	/** TextureMapView 第一次布局后调用 */
	void loaded() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loadedCallback != null) {
					loadedCallback.onMapLoaded();
				}
			}
		});
	}

	/** 占位地图只有一种画法，类型与路况不影响它 */
	public void setMapType(int type) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	/** 占位地图不画信息窗 */
	public void showInfoWindow(InfoWindow infoWindow) {
	}

	/** 移除所有覆盖物 */
	public void clear() {
		for (Overlay o : overlays) {
			o.map = null;
		}
		overlays.clear();
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	/** 占位地图不可点击，标记点击不会发生 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
