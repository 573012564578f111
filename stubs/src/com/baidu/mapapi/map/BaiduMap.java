package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's BaiduMap. Holds the map status, overlays, UI settings, location
 * data and listeners; after a status change it calls onMapStatusChangeStart, onMapStatusChange and
 * onMapStatusChangeFinish in turn on the main thread.
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	/** Starts in Beijing, as the real SDK does. */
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

	/** No animation; moves straight there. */
	public void animateMapStatus(MapStatusUpdate update) {
		move(update);
	}

	/**
	 * Notifies once on the main thread, only when the centre or zoom really changed (several
	 * changes in a row count as one).
	 */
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

	/** Called after TextureMapView's first layout. */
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

	/** The placeholder map draws only one way; the type and traffic do not affect it. */
	public void setMapType(int type) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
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

	/** The placeholder map draws no info window. */
	public void showInfoWindow(InfoWindow infoWindow) {
	}

	/** Removes every overlay. */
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

	/** The placeholder map cannot be tapped, so marker taps never happen. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
