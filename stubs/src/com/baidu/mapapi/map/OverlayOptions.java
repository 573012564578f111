package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions, from which
 * BaiduMap.addOverlay creates the overlay.
 */
public abstract class OverlayOptions {

	abstract Overlay create();
}
