/*
 * Bottom-sheet payment dialog built on BaseDialog. It shows the price given to the constructor and
 * lets the user pick one of three payment methods. The check boxes keep a single selection and a
 * code in pay_type. Confirming reports that code through ExitCallback.exitApp, and cancelling
 * reports rechongxin through ExitCallback.rechongxin, each before dismissing. All clicks go to
 * this class's onClick, registered in initUI, so regUIEvent has nothing to wire.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.BaseDialog;

public class ZhifuDilog extends BaseDialog implements View.OnClickListener {
	private Button tv_agree;
	private ImageView img_cancel;
	private CheckBox cb_zhifubao, cb_weixin, cb_yuer;
	private RelativeLayout rl_zhifubao, rl_weixin, rl_yuer;
	private TextView tv_money;
	/**
	 * Defaults to "2", the code the weixin box sets, so confirming with no box tapped reports "2".
	 */
	private String pay_type = "2";
	private String rechongxin = "";
	private String price;

	public ZhifuDilog(String prices, Activity context, ExitCallback callback) {
		super(context);
		this.callback = callback;
		price = prices;
	}

	@Override
	public void initUI() {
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
		tv_money = (TextView) findViewById(R.id.tv_money);
		// The price string is shown with "元" appended, so "12.5" displays as "12.5元" and a null
		// price displays as "null元".
		tv_money.setText(price + "元");
	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getContentView() {
		return R.layout.dialog_zhifu;
	}

	@Override
	public void onClick(View v) {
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
			// Passes the rechongxin field, which nothing in this class reassigns after its
			// initializer.
			callback.rechongxin(rechongxin);
			dismiss();
			break;
		case R.id.tv_agree:
			// Unlike PayDilog, the callback runs here before dismiss.
			callback.exitApp(pay_type);
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		// The window attributes are adjusted after super.show so they take effect on the visible
		// window: bottom-anchored, full width, content height and no decor padding.
		super.show();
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
		void rechongxin(String recon);
	}
}
