package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的 BitmapDescriptor（标记图标）。占位地图不画图标，故不带图像。
 */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
