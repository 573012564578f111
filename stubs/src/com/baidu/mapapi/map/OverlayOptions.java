package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的 OverlayOptions，BaiduMap.addOverlay 据此建出覆盖物。
 */
public abstract class OverlayOptions {

	abstract Overlay create();
}
