package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlania.paotui.R;

/**
 * 退出登录确认框：点“退出”后关闭并回调 exitApp。构造时不显示，调用 show() 才弹出。
 */
public class ExtiDilog extends Dialog implements View.OnClickListener {
	private ExitCallback callback;

	public ExtiDilog(Activity context, ExitCallback callback) {
		super(context, R.style.my_dialog_style);
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.tv_dialog_title)).setText("退出登录");
		((TextView) findViewById(R.id.tv_dialog_msg)).setText("确定要退出当前账号吗？");
		Button btn_ok = (Button) findViewById(R.id.btn_dialog_ok);
		btn_ok.setText("退出");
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
