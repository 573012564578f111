package com.lorlania.paotui.dialog;

import android.app.Activity;

/**
 * Call confirmation: shows the number; "呼叫" closes it and calls exitApp, and the caller dials.
 */
public class PhoneDilog extends ExtiDilog {

	public PhoneDilog(String phone, Activity context, ExitCallback callback) {
		super(context, callback, "拨打电话", phone, "呼叫");
	}
}
