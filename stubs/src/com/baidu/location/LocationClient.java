// Stand-in for the Baidu location SDK's LocationClient. The device position comes from the Java
// system properties baidu.location.lat / baidu.location.lng (default Nancheng, Dongguan: 23.0206,
// 113.7518); the address and nearby places come from PlaceTable. After start(), every listener gets
// one fix on the main thread, repeated at the scan span when it is at least 1000 ms, until stop().
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PlaceTable.Place;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private int scanSpan;
	private Runnable current;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (current != null) {
			return;
		}
		current = new Runnable() {
			@Override
			public void run() {
				if (current != this) {
					return;
				}
				BDLocation location = fix();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
				if (current == this && scanSpan >= 1000) {
					handler.postDelayed(this, scanSpan);
				}
			}
		};
		handler.post(current);
	}

	public void stop() {
		current = null;
	}

	private static BDLocation fix() {
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(System.getProperty("baidu.location.lat", "23.0206"));
		location.longitude = Double.parseDouble(System.getProperty("baidu.location.lng", "113.7518"));
		List<Place> near = PlaceTable.around(new LatLng(location.latitude, location.longitude));
		Place p = near.get(0);
		location.city = p.city;
		location.district = p.district;
		location.street = p.street;
		location.streetNumber = p.streetNumber;
		location.addrStr = p.city + p.address;
		for (Place n : near) {
			location.poiList.add(new Poi(n.name));
		}
		return location;
	}
}
