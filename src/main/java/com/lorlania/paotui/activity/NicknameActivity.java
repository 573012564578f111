/*
 * Lets the user edit their nickname. The field is prefilled from the "nick" extra, and confirming
 * posts the token and the new nick to Member/editUserInfo. On code "1" the screen returns the new
 * name under "name" with RESULT_OK and closes; any other code shows the server's message and keeps
 * the screen open.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改昵称
 */

public class NicknameActivity extends MyBaseActivity {

	private EditText ed_name;// 名字
	private Button btn_denglu;// 确定
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setMyTitle("修改昵称");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		
		ed_name = (EditText) viewId(R.id.ed_name);
		btn_denglu = (Button) viewId(R.id.btn_denglu);
		// Prefilled from the caller's "nick" extra; if that extra is missing, the field starts
		// empty.
		ed_name.setText(getIntent().getStringExtra("nick"));
	}

	@Override
	public void regUIEvent() {
		btn_denglu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editUserInfo();
			}
		});
	}

	// 修改信息
		private void editUserInfo() {

			String url = AppContext.Interface + "Member/editUserInfo";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", PreferenceUtil.getStringValue(this, "token"));
			// The field text is sent as it stands, without trimming or an emptiness check.
			map.put("nick", ed_name.getText().toString());
			// The logged copy drops the token so it is not written to the log.
			HashMap<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("token");
			Log.i("ljh", "修改资料++: " + logMap);
			AppContext.LogInfo("map", logMap + "");
			aq.progress("正在提交...").ajax(url, map,
					JSONObject.class, new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							super.callback(url, object, status);
							AppContext.LogInfo("修改资料", object + "");
							Log.i("ljh", "修改资料js++: " + object);
							if (object != null) {
								if ("1".equals(object.optString("code"))) {
									toastShort("修改成功!");
									// This intent is only a result carrier; the calling activity
									// reads the "name" extra in its onActivityResult.
									Intent intent = new Intent(NicknameActivity.this, InformationActivity.class);
									intent.putExtra("name", ed_name.getText().toString());
									setResult(RESULT_OK, intent);
									finish();
								} else {
									// A non-"1" code shows the server's msg. A null response shows
									// nothing and leaves the screen open.
									toastShort(object.optString("msg"));
								}
							}
						}

					});
		}

	@Override
	public int getLayout() {
		
		return R.layout.activity_nickname;
	}

}
