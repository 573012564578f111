// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (the QQ SDK is not served):
// answers the profile of the local QQ identity (nickname from the system property qq.nickname).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject o = new JSONObject();
		try {
			o.put("ret", 0);
			o.put("nickname", System.getProperty("qq.nickname", "QQ用户"));
			o.put("gender", "男");
			o.put("figureurl_qq_2", "");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(o);
			}
		});
	}
}
