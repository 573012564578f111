package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor (a marker icon). The placeholder map draws no
 * icons, so it carries no image.
 */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
