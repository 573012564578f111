/*
 * Shows one order's details, taken entirely from String extras of the launching Intent, with no
 * network call. initUI binds the views, fills them, and shows or hides sections according to the
 * state, coupon_price and goods_price extras. States 1 to 3 add a cancel action leading to
 * RedistributeActivity. States 2 to 5 show a button that asks for confirmation before calling the
 * runner's number through call(). regUIEvent adds the receipt image viewer and, when release is
 * "1", a back button that closes every activity.
 */
package com.lorlania.paotui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.library.activity.AppManager;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.Alert_Dialog;
import com.lorlania.paotui.until.ImageUtil;

public class DetailsActivity extends MyBaseActivity {

	@Override
	public void updateUI(Message arg0) {

	}

	@Override
	public void initUI() {
		setMyTitle("订单详情");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);

		tv_bianhao = (TextView) viewId(R.id.tv_bianhao);
		tv_youhui = (TextView) viewId(R.id.tv_youhui);
		tv_time = (TextView) viewId(R.id.tv_time);
		tv_fahuo_ordertime = (TextView) viewId(R.id.tv_fahuo_ordertime);
		tv_fahuo_adress = (TextView) viewId(R.id.tv_fahuo_adress);
		tv_fahuo_phone = (TextView) viewId(R.id.tv_fahuo_phone);
		tv_jiner = (TextView) viewId(R.id.tv_jiner);
		tv_liuyan = (TextView) viewId(R.id.tv_liuyan);
		tv_shou_adress = (TextView) viewId(R.id.tv_shou_adress);
		tv_shou_phone = (TextView) viewId(R.id.tv_shou_phone);
		tv_shangping = (TextView) viewId(R.id.tv_shangping);
		img_xiaopiao = (ImageView) viewId(R.id.img_xiaopiao);
		btn_lianxi = (Button) viewId(R.id.btn_lianxi);
		ll_xiaopiao = (LinearLayout) viewId(R.id.ll_xiaopiao);
		ll_jiage = (LinearLayout) viewId(R.id.ll_jiage);
		// The discount line appears only for a non-null coupon_price other than the exact text
		// "0.00"; "0" or "0.0" would still be shown.
		if (getIntent().getStringExtra("coupon_price") != null
				&& !"0.00".equals(getIntent().getStringExtra("coupon_price"))) {
			tv_youhui.setVisibility(View.VISIBLE);
			tv_youhui.setText("优惠：" + getIntent().getStringExtra("coupon_price") + "元");
		}

		// Because "".equals(null) is false, the null check after it is what keeps a missing
		// order_img from being loaded.
		if (!"".equals(getIntent().getStringExtra("order_img"))
				&& getIntent().getStringExtra("order_img") != null) {
			ImageUtil.loadImageByURL(getIntent().getStringExtra("order_img"),
					img_xiaopiao, 512, 512, this);
		}

		// Exactly "0.00" hides both the price row and the receipt row; any other value, including
		// a missing extra, shows them.
		if ("0.00".equals(getIntent().getStringExtra("goods_price"))) {
			ll_jiage.setVisibility(View.GONE);
			ll_xiaopiao.setVisibility(View.GONE);
		} else {
			ll_jiage.setVisibility(View.VISIBLE);
			ll_xiaopiao.setVisibility(View.VISIBLE);
		}
		// The contact button appears only for states 2 to 5; any other or missing state hides it.
		if ("2".equals(getIntent().getStringExtra("state"))
				|| "3".equals(getIntent().getStringExtra("state"))
				|| "4".equals(getIntent().getStringExtra("state"))
				|| "5".equals(getIntent().getStringExtra("state"))) {

			btn_lianxi.setVisibility(View.VISIBLE);
		} else {
			btn_lianxi.setVisibility(View.GONE);
		}

		// States 1 to 3 offer cancellation. The id and state are passed to RedistributeActivity,
		// and this screen finishes.
		if ("1".equals(getIntent().getStringExtra("state"))
				|| "2".equals(getIntent().getStringExtra("state"))
				|| "3".equals(getIntent().getStringExtra("state"))) {
			aq.id(R.id.tv_right_text).visibility(View.VISIBLE)
					.text("取消订单")
					.clicked(new OnClickListener() {

						@Override
						public void onClick(View v) {

							goActivityFinish(new Intent(DetailsActivity.this,RedistributeActivity.class).putExtra("id", getIntent().getStringExtra("id")).putExtra("state", getIntent().getStringExtra("state")));

						}
					});
		}

		tv_shangping.setText(getIntent().getStringExtra("goods_price") + "元");
		tv_bianhao.setText(getIntent().getStringExtra("order_number"));
		tv_time.setText(getIntent().getStringExtra("time"));
		// send_floor is appended to send_address only when it is non-null, non-empty and not the
		// literal text "null". For example, "Block A" and "3F" display as "Block A3F".
		if (getIntent().getStringExtra("send_floor") != null && !"".equals(getIntent().getStringExtra("send_floor"))&& !"null".equals(getIntent().getStringExtra("send_floor"))) {
			tv_fahuo_adress.setText(getIntent().getStringExtra("send_address") + getIntent().getStringExtra("send_floor"));
		} else {
			tv_fahuo_adress.setText(getIntent().getStringExtra("send_address"));
		}
		// Likewise a null, empty or "null" receipt_floor is left off.
		if (getIntent().getStringExtra("receipt_floor") == null || "".equals(getIntent().getStringExtra("receipt_floor")) || "null".equals(getIntent().getStringExtra("receipt_floor"))) {
			tv_shou_adress.setText(getIntent().getStringExtra("receipt_address"));
		} else {
			tv_shou_adress.setText(getIntent().getStringExtra("receipt_address") + getIntent().getStringExtra("receipt_floor"));
		}
		
		// For the phones, amount, order time and remarks, a null, empty or literal "null" value
		// shows as blank text instead.
		if (!"".equals(getIntent().getStringExtra("send_phone"))
				&& getIntent().getStringExtra("send_phone") != null && !"null".equals(getIntent().getStringExtra("send_phone"))) {
			tv_fahuo_phone.setText(getIntent().getStringExtra("send_phone"));
		} else {
			tv_fahuo_phone.setText("");
		}

		if (!"".equals(getIntent().getStringExtra("receipt_phone"))
				&& getIntent().getStringExtra("receipt_phone") != null&& !"null".equals(getIntent().getStringExtra("receipt_phone"))) {
			tv_shou_phone.setText(getIntent().getStringExtra("receipt_phone"));
		} else {
			tv_shou_phone.setText("");
		}

		if (!"".equals(getIntent().getStringExtra("money"))
				&& getIntent().getStringExtra("money") != null && !"null".equals(getIntent().getStringExtra("money"))) {
			tv_jiner.setText(getIntent().getStringExtra("money"));
		} else {
			tv_jiner.setText("");
		}
		if (!"".equals(getIntent().getStringExtra("ordertime"))&& getIntent().getStringExtra("ordertime")!= null&& !"null".equals(getIntent().getStringExtra("ordertime"))) {
			tv_fahuo_ordertime.setText(getIntent().getStringExtra("ordertime"));
		} else {
			tv_fahuo_ordertime.setText("");
		}
		if (!"".equals(getIntent().getStringExtra("remarks"))
				&& getIntent().getStringExtra("remarks") != null && !"null".equals(getIntent().getStringExtra("remarks"))) {
			tv_liuyan.setText(getIntent().getStringExtra("remarks"));
		} else {
			tv_liuyan.setText("");
		}

		btn_lianxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog shows get_uid_phone as its message, and only the positive button
				// dials it; the negative button just closes.
				new Alert_Dialog(DetailsActivity.this).builder().setCancelable(true).setTitle("是否联系跑男").setMsg(getIntent().getStringExtra("get_uid_phone")).setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						call(getIntent().getStringExtra("get_uid_phone"));
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();

			}
		});

	}
	
	/**
	 * Dials only when CALL_PHONE is already granted. Otherwise the call does nothing, since no
	 * permission request is made here.
	 */
	private void call(String phone){
		if (ActivityCompat.checkSelfPermission(DetailsActivity.this,
				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			Intent phoneIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
			startActivity(phoneIntent);
		}
	}

	private TextView tv_bianhao;
	private TextView tv_youhui;
	private TextView tv_time;
	private TextView tv_fahuo_ordertime;
	private TextView tv_fahuo_adress;
	private TextView tv_fahuo_phone;
	private TextView tv_jiner;
	private TextView tv_liuyan;
	private TextView tv_shou_adress;
	private TextView tv_shou_phone;
	private TextView tv_shangping;
	private ImageView img_xiaopiao;
	private Button btn_lianxi;
	private LinearLayout ll_xiaopiao;
	private LinearLayout ll_jiage;

	@Override
	public void regUIEvent() {
		// Uses img_xiaopiao, so initUI must already have assigned it. Without an order_img, the
		// image has no click handler.
		if (!"".equals(getIntent().getStringExtra("order_img"))
				&& getIntent().getStringExtra("order_img") != null) {
			img_xiaopiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),SetShowSelectSingleImageActivity.class);
					intent.putExtra("path", getIntent().getStringExtra("order_img"));
					startActivity(intent);

				}
			});
		}
		// With release "1", the back button closes every activity tracked by AppManager and then
		// this one, not just this screen.
		if ("1".equals(getIntent().getStringExtra("release"))) {
			aq.id(R.id.img_back_left).visibility(View.VISIBLE).clicked(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AppManager.getAppManager().finishAllActivity();
									finish();
								}
							});
		}
	}
	@Override
	public int getLayout() {
		return R.layout.activity_details;
	}
}
