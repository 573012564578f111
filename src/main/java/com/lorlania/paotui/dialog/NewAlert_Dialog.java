package com.lorlania.paotui.dialog;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * 与 Alert_Dialog 相同，但可以用非 Activity 的 Context（如广播接收器）弹出：
 * 窗口设为系统悬浮窗类型，需要 SYSTEM_ALERT_WINDOW 权限。
 */
public class NewAlert_Dialog extends Alert_Dialog {

	public NewAlert_Dialog(Context context) {
		super(context);
	}

	@Override
	public NewAlert_Dialog builder() {
		super.builder();
		dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		return this;
	}
}
