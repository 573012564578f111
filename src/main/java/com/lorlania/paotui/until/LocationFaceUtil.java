package com.lorlania.paotui.until;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorlania.paotui.base.AppContext;

/**
 * Baidu location: one shared helper (AppContext.locationService). Each init starts a new client and
 * hands its fixes (the SDK calls back on the main thread) to that call's LocationFace until the
 * next init, or until a caller stops or nulls mLocationClient.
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
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		final LocationClient client = new LocationClient(context.getApplicationContext());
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
				// Only the current client reports; an old or nulled one is ignored.
				if (client == mLocationClient) {
					face.locationResult(location);
				}
			}
		});
		mLocationClient = client;
		client.start();
	}
}
