package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer. There is no native library to load; initializing
 * does nothing.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
