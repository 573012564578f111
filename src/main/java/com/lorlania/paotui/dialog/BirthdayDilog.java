package com.lorlania.paotui.dialog;

import android.app.Activity;

/**
 * Notice shown before setting the birthday: the birthday can be set only once. "确定" closes it and
 * calls exitApp (the caller then opens the date picker).
 */
public class BirthdayDilog extends ExtiDilog {

	public BirthdayDilog(Activity context, ExitCallback callback) {
		super(context, callback, "设置生日", "生日设置后不能修改，确定要设置吗？", "确定");
	}
}
