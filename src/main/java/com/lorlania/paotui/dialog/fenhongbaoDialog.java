/*
 * BaseDialog subclass with no views or events, whose getContentView returns 0 rather than a layout
 * resource.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;

import com.lorlania.paotui.base.BaseDialog;

public class fenhongbaoDialog extends BaseDialog {
	public fenhongbaoDialog(Activity parent) {
		super(parent);
	}

	@Override
	public void initUI() {

	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getContentView() {
		return 0;
	}
}
