package com.baidu.mapapi.map;

import android.view.View;

/**
 * 替身：百度地图 SDK 的 BitmapDescriptorFactory。
 */
public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
