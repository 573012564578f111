package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlania.paotui.R;

/**
 * 拨打电话确认框：显示号码，点“呼叫”后关闭并回调 exitApp，由调用方拨号。
 */
public class PhoneDilog extends Dialog implements View.OnClickListener {
	private String phone;
	private ExitCallback callback;

	public PhoneDilog(String phone, Activity context, ExitCallback callback) {
		super(context, R.style.my_dialog_style);
		this.phone = phone;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.tv_dialog_title)).setText("拨打电话");
		((TextView) findViewById(R.id.tv_dialog_msg)).setText(phone);
		Button btn_ok = (Button) findViewById(R.id.btn_dialog_ok);
		btn_ok.setText("呼叫");
		btn_ok.setOnClickListener(this);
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
