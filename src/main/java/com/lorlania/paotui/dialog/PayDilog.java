/*
 * Bottom-sheet dialog for choosing one of three payment methods and confirming it. Each check box
 * click checks that box, unchecks the other two and records a code in pay_type ("1", "2" or "3").
 * The confirm button dismisses and then hands the latest code to ExitCallback, while the cancel
 * image only dismisses. show() re-anchors the window after it appears.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlania.paotui.R;

public class PayDilog extends Dialog implements View.OnClickListener {
	private Button tv_agree;
	private ImageView img_cancel;
	private CheckBox cb_zhifubao, cb_weixin, cb_yuer;
	private RelativeLayout rl_zhifubao, rl_weixin, rl_yuer;
	/**
	 * Starts as "2", the same code the weixin box sets, so confirming without tapping any box
	 * reports "2".
	 */
	private String pay_type = "2";

	public PayDilog(Activity context, ExitCallback callback) {
		super(context, R.style.take_photo_anim);
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay);
		tv_agree = (Button) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);
		img_cancel = (ImageView) findViewById(R.id.img_cancel);
		img_cancel.setOnClickListener(this);
		rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		rl_yuer = (RelativeLayout) findViewById(R.id.rl_yuer);
		cb_zhifubao = (CheckBox) findViewById(R.id.cb_zhifubao);
		cb_zhifubao.setOnClickListener(this);
		cb_weixin = (CheckBox) findViewById(R.id.cb_weixin);
		cb_weixin.setOnClickListener(this);
		cb_yuer = (CheckBox) findViewById(R.id.cb_yuer);
		cb_yuer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Setting all three boxes explicitly, including the one tapped, keeps exactly one checked
		// even when the tap toggled a checked box off.
		switch (v.getId()) {
		case R.id.cb_weixin:
			cb_zhifubao.setChecked(false);
			cb_weixin.setChecked(true);
			cb_yuer.setChecked(false);
			pay_type = "2";
			break;
		case R.id.cb_yuer:
			cb_zhifubao.setChecked(false);
			cb_weixin.setChecked(false);
			cb_yuer.setChecked(true);
			pay_type = "3";
			break;
		case R.id.cb_zhifubao:
			cb_zhifubao.setChecked(true);
			cb_weixin.setChecked(false);
			cb_yuer.setChecked(false);
			pay_type = "1";
			break;
		case R.id.img_cancel:
			dismiss();
			break;
		case R.id.tv_agree:
			// The dialog is dismissed before the callback runs, so the callback sees it already
			// closed.
			dismiss();
			callback.exitApp(pay_type);
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		super.show();
		// Attributes are changed after super.show so they apply to the window just shown: anchored
		// at the bottom, full width, content height, and zero decor padding so it reaches both
		// screen edges.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(layoutParams);
	}

	private ExitCallback callback;

	public interface ExitCallback {
		void exitApp(String pay_type);
	}
}
