package com.baidu.mapapi;

import android.content.Context;

/**
 * 替身：百度地图 SDK 的 SDKInitializer。没有原生库要加载，初始化什么也不做。
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
