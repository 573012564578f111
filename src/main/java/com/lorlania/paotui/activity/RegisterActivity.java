/*
 * Registers an account with a phone number and an SMS code. Tapping the code view starts a
 * 60-second countdown on it and requests a code with type 1. The register button checks that both
 * fields are filled before posting them to addMember. A successful reply stores the returned token
 * and a logged-in flag in preferences, opens HomeDrawActivity and closes this screen, while a
 * location callback set up at start keeps bdLocation updated.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.CountDownTimerUtils;
import com.lorlania.paotui.until.LocationFace;
import com.lorlania.paotui.until.LocationFaceUtil;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 注册
public class RegisterActivity extends MyBaseActivity {
	private Button btn_denglu;
	private EditText ed_phone, ed_verification;
	private String code = "";
	private TextView tv_verification;
	private LocationFaceUtil mLocationFaceUtil;
	/**
	 * Holds the last location passed to the callback; it stays null until the first result
	 * arrives.
	 */
	BDLocation bdLocation;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setMyTitle("注册");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		btn_denglu = viewId(R.id.btn_denglu);
		ed_phone = viewId(R.id.ed_phone);
		ed_verification = viewId(R.id.ed_verification);
		tv_verification = viewId(R.id.tv_verification);

		// Gets the shared instance and registers a callback that records each location result.
		LocationFaceUtil mLocationFaceUtil = LocationFaceUtil.getInstance();
		mLocationFaceUtil.init(this, new LocationFace() {
			@Override
			public void locationResult(BDLocation location) {
				bdLocation = location;
				Log.i("ljh", "locationResult: " + bdLocation);
			}
		});
	}

	@Override
	public void regUIEvent() {
		btn_denglu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked, so any non-empty text counts as a phone number
				// whatever its format.
				if (!"".equals(ed_phone.getText().toString()) && ed_phone.getText().toString() != null) {
					if (!"".equals(ed_verification.getText().toString())
							&& ed_verification.getText().toString() != null) {
						register();
					} else {
						toastShort("请输入验证码!");
					}
				} else {
					toastShort("请输入正确手机号!");
				}
			}
		});
		tv_verification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(ed_phone.getText().toString()) && ed_phone.getText().toString() != null) {
					// The countdown (60000 ms in total, ticking every 1000 ms) starts before the
					// request is sent, so it runs even if sending fails.
					CountDownTimerUtils timerUtils = new CountDownTimerUtils(tv_verification, 60000, 1000);
					timerUtils.start();
					verification();
				} else {
					toastShort("请输入正确手机号!");
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_register;
	}

	private void verification() {
		String url = AppContext.Interface + "Common/sendCode";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", ed_phone.getText().toString());
		// Type 1 asks for a registration code; the password-recovery screen sends type 2.
		map.put("type", "1");
		Log.i("ljh", "发送验证码++: " + map);
		AppContext.LogInfo("map", map + "");
		aq.progress(setMessageForProgessDialogAdd("正在提交..."));
		aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				AppContext.LogInfo("发送验证码", json + "");
				Log.i("ljh", "发送验证码js++: " + json);
				if (json != null) {
					if ("1".equals(json.optString("code"))) {
						toastShort("发送成功!");
					} else {
						toastShort(json.optString("msg"));
					}
				}
			}
		});
	}

	private void register() {
		String url = AppContext.Interface + "Member/addMember";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", ed_phone.getText().toString());
		map.put("code", ed_verification.getText().toString());
		map.put("type", "1");
		Log.i("ljh", "注册++: " + map);
		AppContext.LogInfo("map", map + "");
		aq.progress(setMessageForProgessDialogAdd("正在提交..."));
		aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				AppContext.LogInfo("注册", json + "");
				Log.i("ljh", "注册js++: " + json);
				// A null reply shows no message and leaves the screen as it is.
				if (json != null) {
					if ("1".equals(json.optString("code"))) {
						JSONObject data = json.optJSONObject("data");
						// Stored under the same token key that the cancel-order request reads back
						// from preferences.
						PreferenceUtil.setStringValue(RegisterActivity.this, "token", data.optString("token"));
						PreferenceUtil.setBooleanValue(RegisterActivity.this, "isLogin", true);
						Intent intent = new Intent(RegisterActivity.this, HomeDrawActivity.class);
						// Tells HomeDrawActivity this start comes straight from registration, with
						// logintimes set to "1".
						intent.putExtra("logintimes", "1");
						startActivity(intent);
						RegisterActivity.this.finish();
					} else {
						toastShort(json.optString("msg"));
					}
				}
			}
		});
	}
}
