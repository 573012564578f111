package com.lorlania.library.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading spinner; shows "正在加载..." until a caller sets another message.
 */
public class AppProgressDialog extends ProgressDialog {

	public AppProgressDialog(Context context) {
		super(context);
		setMessage("正在加载...");
	}
}
