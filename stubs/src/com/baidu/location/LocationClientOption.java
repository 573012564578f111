package com.baidu.location;

/**
 * 替身：百度定位 SDK 的 LocationClientOption。只有定位间隔起作用（小于 1000 ms 为单次定位）；
 * 其余选项被接受而不起作用：坐标总是 bd09ll，总带地址和附近地点。
 */
public class LocationClientOption {

	int scanSpan;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** 毫秒 */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setOpenGps(boolean open) {
	}
}
