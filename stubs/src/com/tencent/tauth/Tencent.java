// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the QQ SDK is not served).
// A local sign-in service: login answers at once (on the main thread) with one local identity,
// whose openid comes from the system property qq.openid (see com.tencent.connect.UserInfo).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static final String DEFAULT_OPENID = "0123456789ABCDEF0123456789ABCDEF";

	private QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return token.getAccessToken() != null && token.getOpenId() != null;
	}

	/** Login result: openid, access_token and expires_in, called back on the main thread. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject o = new JSONObject();
		try {
			o.put("ret", 0);
			o.put("openid", System.getProperty("qq.openid", DEFAULT_OPENID));
			o.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			o.put("expires_in", 7776000);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(o);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token = new QQToken();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	/** Login does not go through QQ's screens, so there is no result to pass on here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
