package com.lorlania.paotui.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog template. The views are built in onCreate (first show), not in the constructor, so
 * fields a subclass sets after super(..) are already there when initUI reads them.
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Activity parent) {
		super(parent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public abstract int getContentView();

	public abstract void initUI();

	public abstract void regUIEvent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 means the subclass has no layout
		if (getContentView() != 0) {
			setContentView(getContentView());
		}
		initUI();
		regUIEvent();
	}

	/** Shows the dialog full width at the given edge, e.g. Gravity.BOTTOM. */
	public void show(int gravity) {
		show();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = gravity;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setAttributes(params);
	}
}
