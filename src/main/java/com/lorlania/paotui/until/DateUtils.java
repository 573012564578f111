package com.lorlania.paotui.until;

import com.lorlania.paotui.base.MyGDSBaseActivity;

public class DateUtils {

	/** Seconds timestamp given as text, as yyyy-MM-dd HH:mm; empty, 0 or not a number gives "". */
	public String timedate2(String time) {
		try {
			return MyGDSBaseActivity.formatData("yyyy-MM-dd HH:mm", Long.parseLong(time));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
