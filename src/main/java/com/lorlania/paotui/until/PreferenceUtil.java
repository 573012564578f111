package com.lorlania.paotui.until;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences store. A missing string reads as "" (never null), a missing
 * boolean as false. Storing a null string removes the key.
 */
public class PreferenceUtil {

	private static final String NAME = "paotui";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getStringValue(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static void setStringValue(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static boolean getBooleanValue(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}
}
