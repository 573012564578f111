package com.lorlania.paotui.base;

import android.os.Build;

/**
 * Device brand, model and Android version, sent as "phonetype" at login.
 */
public class SystemUtil {

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
