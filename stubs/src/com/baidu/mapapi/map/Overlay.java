package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay (something drawn over the map).
 */
public class Overlay {

	BaiduMap map;

	/** Removes it from the map. */
	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
