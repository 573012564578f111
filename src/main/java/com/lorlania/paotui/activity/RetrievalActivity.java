/*
 * Resets a forgotten password using an SMS code. The code view requests a code with type 2 and
 * starts a 60-second countdown only after the server reports success. The submit button checks the
 * phone, the code and both password fields in turn and shows the first problem it finds. Only when
 * all checks pass does editPassword post the phone, code and new password, and a successful reply
 * closes the screen.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.TextUtil;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.CountDownTimerUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 找回密码
public class RetrievalActivity extends MyBaseActivity {
	private EditText ed_phone, ed_yanzhenma, ed_newpass, ed_newpassagin;
	private TextView tv_verification;
	private Button btn_denglu;

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setMyTitle("找回密码");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		ed_phone = viewId(R.id.ed_phone);
		ed_yanzhenma = viewId(R.id.ed_yanzhenma);
		ed_newpass = viewId(R.id.ed_newpass);
		ed_newpassagin = viewId(R.id.ed_newpassagin);
		tv_verification = viewId(R.id.tv_verification);
		btn_denglu = viewId(R.id.btn_denglu);
	}

	@Override
	public void regUIEvent() {
		// 获取验证码
		tv_verification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here, while the submit button checks the same field
				// with TextUtil.checkIsInput.
				if (!"".equals(ed_phone.getText().toString()) && ed_phone.getText().toString() != null) {
					verification();
				} else {
					toastShort("请输入正确手机号!");
				}
			}
		});
		// 提交修改密码
		btn_denglu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtil.checkIsInput(ed_phone)) {
					toastShort("请输入手机号码!");
					ed_phone.requestFocus();
				} else {
					// Values are trimmed, so input made only of spaces counts as empty and edge
					// spaces never reach the server.
					String newpass = ed_newpass.getText().toString().trim();
					String newpassok = ed_newpassagin.getText().toString().trim();
					String yanzhenma = ed_yanzhenma.getText().toString().trim();
					// Checks run in this order and stop at the first failure; for example, an
					// empty code with mismatched passwords shows only the code message.
					if ("".equals(yanzhenma)) {
						toastShort("请输入验证码!");
					} else if ("".equals(newpass) || newpass == null) {
						toastShort("新密码不能为空");
					} else if ("".equals(newpassok) || newpassok == null) {
						toastShort("确认新密码不能为空");
					} else if (!newpass.equals(newpassok)) {
						toastShort("两次输入密码不一致");
					} else {
						editPassword();
					}
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_retrieval;
	}

	// 发送验证码
	private void verification() {
		String url = AppContext.Interface + "Common/sendCode";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", ed_phone.getText().toString());
		map.put("type", "2");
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
						// The countdown starts only after a successful send, so no countdown
						// appears when the request fails.
						CountDownTimerUtils timerUtils = new CountDownTimerUtils(tv_verification, 60000, 1000);
						timerUtils.start();
					} else {
						toastShort(json.optString("msg"));
					}
				}
			}
		});
	}

	// 修改密码
	private void editPassword() {
		String url = AppContext.Interface + "Member/editPassword";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", ed_phone.getText().toString().trim());
		map.put("code", ed_yanzhenma.getText().toString().trim());
		// Takes the confirm field; it has already been checked equal to the new password after
		// trimming, so both give the same value.
		map.put("newPassword", ed_newpassagin.getText().toString().trim());
		// 日志中不输出新密码
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.put("newPassword", "***");
		Log.i("ljh", "修改密码++: " + logMap);
		AppContext.LogInfo("map", logMap + "");
		aq.progress("正在提交...");
		aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				AppContext.LogInfo("修改密码", json + "");
				Log.i("ljh", "修改密码js++: " + json);
				// A null reply shows nothing; a code other than "1" shows the server's msg and
				// keeps the screen open.
				if (json != null) {
					if ("1".equals(json.optString("code"))) {
						JSONObject data = json.optJSONObject("data");
						toastShort("修改成功");
						RetrievalActivity.this.finish();
					} else {
						toastShort(json.optString("msg"));
					}
				}
			}
		});
	}
}
