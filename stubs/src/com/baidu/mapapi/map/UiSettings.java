package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's UiSettings. The placeholder map has no gestures; this only
 * records the switches.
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
