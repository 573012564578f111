package com.lorlania.paotui.dialog;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * The same as Alert_Dialog, but it can be shown from a Context that is not an Activity (such as a
 * broadcast receiver): the window is given the system overlay type, which needs the
 * SYSTEM_ALERT_WINDOW permission.
 */
public class NewAlert_Dialog extends Alert_Dialog {

	public NewAlert_Dialog(Context context) {
		super(context);
	}

	@Override
	public NewAlert_Dialog builder() {
		super.builder();
		dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		return this;
	}
}
