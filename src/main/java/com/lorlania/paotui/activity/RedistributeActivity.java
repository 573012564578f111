/*
 * Lets the user pick a reason for cancelling an order and submit it to the server. The four reason
 * views work as a hand-made single-choice group. Each click listener puts the zc_1 icon on the
 * clicked view and zc_2 on the other three, then writes a reason string into the shared reason
 * field; the edit box's text watcher also overwrites that field. The cancel button checks the
 * state extra from the launching intent before cancelOrder posts the reason with the order id from
 * the same intent, while the other button just closes the screen.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 取消订单
public class RedistributeActivity extends MyBaseActivity {
	/**
	 * Sent as cancellation_msg; it starts empty, so cancelling before any option is picked or any
	 * text is typed sends an empty string.
	 */
	private String reason = "";
	private TextView rb_xinxi, rg_time, rg_quxiao, rg_qita;
	private Button btn_quxiao, btn_zanshi;
	private EditText editText;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setMyTitle("取消订单");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		rb_xinxi = viewId(R.id.rb_xinxi);
		rg_time = viewId(R.id.rg_time);
		rg_quxiao = viewId(R.id.rg_quxiao);
		rg_qita = viewId(R.id.rg_qita);
		btn_quxiao = viewId(R.id.btn_quxiao);
		btn_zanshi = viewId(R.id.btn_zanshi);
		editText = viewId(R.id.editText);
	}

	@Override
	public void regUIEvent() {
		rb_xinxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Bounds must be set because setCompoundDrawables draws with the drawable's
				// existing bounds; here they are the image's own minimum size.
				Drawable drawable = getResources().getDrawable(R.mipmap.zc_1);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

				Drawable drawable1 = getResources().getDrawable(R.mipmap.zc_2);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());

				// Only the clicked view gets zc_1, which marks it as the chosen reason; the other
				// three are reset to zc_2.
				rb_xinxi.setCompoundDrawables(drawable, null, null, null);
				rg_time.setCompoundDrawables(drawable1, null, null, null);
				rg_quxiao.setCompoundDrawables(drawable1, null, null, null);
				rg_qita.setCompoundDrawables(drawable1, null, null, null);
				// A fixed reason replaces whatever the edit box or an earlier click had stored.
				reason = "信息填写有误";
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 强制隐藏键盘
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});

		rg_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Drawable drawable = getResources().getDrawable(R.mipmap.zc_1);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

				Drawable drawable1 = getResources().getDrawable(R.mipmap.zc_2);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				rb_xinxi.setCompoundDrawables(drawable1, null, null, null);
				rg_time.setCompoundDrawables(drawable, null, null, null);
				rg_quxiao.setCompoundDrawables(drawable1, null, null, null);
				rg_qita.setCompoundDrawables(drawable1, null, null, null);
				reason = "取货时间太长";
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 强制隐藏键盘
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
		rg_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Drawable drawable = getResources().getDrawable(R.mipmap.zc_1);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

				Drawable drawable1 = getResources().getDrawable(R.mipmap.zc_2);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				rb_xinxi.setCompoundDrawables(drawable1, null, null, null);
				rg_time.setCompoundDrawables(drawable1, null, null, null);
				rg_quxiao.setCompoundDrawables(drawable, null, null, null);
				rg_qita.setCompoundDrawables(drawable1, null, null, null);
				reason = "跑男要求取消";
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 强制隐藏键盘
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
		rg_qita.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Drawable drawable = getResources().getDrawable(R.mipmap.zc_1);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

				Drawable drawable1 = getResources().getDrawable(R.mipmap.zc_2);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				rb_xinxi.setCompoundDrawables(drawable1, null, null, null);
				rg_time.setCompoundDrawables(drawable1, null, null, null);
				rg_quxiao.setCompoundDrawables(drawable1, null, null, null);
				rg_qita.setCompoundDrawables(drawable, null, null, null);

				// Unlike the three fixed reasons, this option opens the keyboard and focuses the
				// edit box so a free-text reason can be typed.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 切换键盘显示，供输入其他原因
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				editText.setFocusable(true);
				editText.requestFocus();
				// Takes the box's text at click time; later typing keeps the field current through
				// the text watcher below.
				reason = editText.getText().toString();
			}
		});
		// 取消按钮
		btn_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An order whose state extra is "3" is refused here and no request is sent; any
				// other value, including a missing extra, goes on to cancelOrder.
				if ("3".equals(getIntent().getStringExtra("state"))) {
					toastShort("订单当前状态不能取消！");
				} else {
					cancelOrder();
				}
			}
		});
		// 暂时不要按钮
		btn_zanshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so typed text becomes the reason whichever option is
				// highlighted at that moment.
				reason = String.valueOf(s);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_redistribute;
	}

	/**
	 * Posts the cancellation with type 1 and the current reason, then handles the JSON reply in
	 * the callback.
	 */
	private void cancelOrder() {
		String url = AppContext.Interface + "Member/QuexiaoOrder";
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("id", getIntent().getStringExtra("id"));
		map.put("type", "1");
		map.put("cancellation_msg", reason);
		// 日志中不输出 token
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.put("token", "***");
		Log.i("ljh", "取消订单++: " + logMap);
		AppContext.LogInfo("map", logMap + "");
		aq.progress("正在提交...");
		aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				AppContext.LogInfo("取消订单", json + "");
				Log.i("ljh", "取消订单++: " + json);
				// A null reply, such as from a failed request, shows nothing and leaves the screen
				// open.
				if (json != null) {
					// Code "1" means success; any other code shows the server's msg and keeps the
					// screen open so the user can try again.
					if ("1".equals(json.optString("code"))) {
						toastShort(json.optString("msg"));
						// Only when the launcher passed types "1" is result code 273 set before
						// closing; otherwise the screen closes with no result set.
						if ("1".equals(getIntent().getStringExtra("types"))) {
							Intent intent = new Intent();
							setResult(273, intent);
							RedistributeActivity.this.finish();
						} else {
							RedistributeActivity.this.finish();
						}
					} else {
						toastShort(json.optString("msg"));
					}
				}
			}
		});
	}
}
