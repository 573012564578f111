package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度地图 SDK 的 InfoWindow（标记上方的信息窗）。占位地图不画信息窗。
 */
public class InfoWindow {

	public InfoWindow(View view, LatLng position, int yOffset) {
	}
}
