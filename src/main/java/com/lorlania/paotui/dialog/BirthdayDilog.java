package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlania.paotui.R;

/**
 * 设置生日前的提示：生日只能设置一次。点“确定”后关闭并回调 exitApp（调用方再弹出日期选择）。
 */
public class BirthdayDilog extends Dialog implements View.OnClickListener {
	private ExitCallback callback;

	public BirthdayDilog(Activity context, ExitCallback callback) {
		super(context, R.style.my_dialog_style);
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.tv_dialog_title)).setText("设置生日");
		((TextView) findViewById(R.id.tv_dialog_msg)).setText("生日设置后不能修改，确定要设置吗？");
		findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.btn_dialog_ok) {
			callback.exitApp();
		}
	}

	public interface ExitCallback {
		void exitApp();
	}
}
