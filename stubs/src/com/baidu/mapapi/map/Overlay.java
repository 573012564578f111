package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的 Overlay（地图上的覆盖物）。
 */
public class Overlay {

	BaiduMap map;

	/** 从地图上移除 */
	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
