package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的 UiSettings。占位地图没有手势，这里只记下开关。
 */
public final class UiSettings {

	private boolean scrollGesturesEnabled = true;

	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}
}
