package com.lorlania.paotui.until;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorlania.paotui.base.AppContext;

/**
 * Baidu location: one shared helper (AppContext.locationService). Each init starts its own client,
 * which hands its fixes (the SDK calls back on the main thread) to that call's LocationFace until a
 * caller stops it; mLocationClient is the newest one.
 */
public class LocationFaceUtil {

	/** Scan interval (ms): a fix every 5 s until stopped */
	private static final int SCAN_SPAN = 5000;

	public LocationClient mLocationClient;

	public LocationFaceUtil() {
	}

	public static LocationFaceUtil getInstance() {
		if (AppContext.locationService == null) {
			AppContext.locationService = new LocationFaceUtil();
		}
		return AppContext.locationService;
	}

	public void init(Context context, final LocationFace face) {
		LocationClient client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				face.locationResult(location);
			}
		});
		mLocationClient = client;
		client.start();
	}
}
