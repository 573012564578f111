package com.lorlania.paotui.dialog;

import android.app.Activity;

/**
 * 设置生日前的提示：生日只能设置一次。点“确定”后关闭并回调 exitApp（调用方再弹出日期选择）。
 */
public class BirthdayDilog extends ExtiDilog {

	public BirthdayDilog(Activity context, ExitCallback callback) {
		super(context, callback, "设置生日", "生日设置后不能修改，确定要设置吗？", "确定");
	}
}
