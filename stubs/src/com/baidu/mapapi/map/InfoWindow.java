package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's InfoWindow (the info window above a marker). The placeholder map
 * draws no info window.
 */
public class InfoWindow {

	public InfoWindow(View view, LatLng position, int yOffset) {
	}
}
