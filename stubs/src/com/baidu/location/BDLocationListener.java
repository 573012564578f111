package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location result listener.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
