/*
 * Builds a two-button confirm box in the my_dialog_style theme: the constructors only store the
 * callback and three texts, onCreate puts them into the dialog_confirm layout, and onClick closes
 * the box for either button before calling exitApp for the OK button alone.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlania.paotui.R;

/**
 * Log-out confirmation: "退出" closes it and calls exitApp. Constructing it does not show it; show()
 * does.
 * PhoneDilog and BirthdayDilog are the same confirm box with their own words.
 */
public class ExtiDilog extends Dialog implements View.OnClickListener {
	private ExitCallback callback;
	private String title, msg, ok;

	public ExtiDilog(Activity context, ExitCallback callback) {
		this(context, callback, "退出登录", "确定要退出当前账号吗？", "退出");
	}

	/**
	 * Package-private, so the subclasses in this package can pass their own title, message and OK
	 * label.
	 */
	ExtiDilog(Activity context, ExitCallback callback, String title, String msg, String ok) {
		super(context, R.style.my_dialog_style);
		this.callback = callback;
		this.title = title;
		this.msg = msg;
		this.ok = ok;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		((TextView) findViewById(R.id.tv_dialog_msg)).setText(msg);
		Button btn_ok = (Button) findViewById(R.id.btn_dialog_ok);
		btn_ok.setText(ok);
		btn_ok.setOnClickListener(this);
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismiss runs before the callback, so the box is already closed when exitApp acts; the
		// cancel button only closes it.
		dismiss();
		if (v.getId() == R.id.btn_dialog_ok) {
			callback.exitApp();
		}
	}

	public interface ExitCallback {
		void exitApp();
	}
}
