package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的 MapStatusUpdate，描述地图状态要变成什么（未设的项不变）。
 */
public final class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
