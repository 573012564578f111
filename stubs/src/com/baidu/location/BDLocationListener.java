package com.baidu.location;

/**
 * 替身：百度定位 SDK 的定位结果监听。
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
