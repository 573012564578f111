package com.lorlania.paotui.dialog;

import android.app.Activity;

/**
 * 拨打电话确认框：显示号码，点“呼叫”后关闭并回调 exitApp，由调用方拨号。
 */
public class PhoneDilog extends ExtiDilog {

	public PhoneDilog(String phone, Activity context, ExitCallback callback) {
		super(context, callback, "拨打电话", phone, "呼叫");
	}
}
