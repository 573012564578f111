/*
 * Covers the login screen against the stub server: SMS-code login, password login, QQ and WeChat
 * login, the enterprise user's landing screen, and the toasts for missing or wrong input. Helpers
 * fill in the phone and the code or password and click submit; landsOn then waits until the login
 * screen finishes and checks which screen it started. The WeChat helper plays WeChat's part by
 * sending an authorisation response through the SDK's message channel to WXEntryActivity, which
 * then logs in on the server through the login screen.
 */
package com.lorlania.paotui.account;

import android.content.Intent;
import android.os.Bundle;

import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.ChangePhoneActivity;
import com.lorlania.paotui.activity.EnterpriseOrderActivity;
import com.lorlania.paotui.activity.HomeDrawActivity;
import com.lorlania.paotui.activity.LoginActivity;
import com.lorlania.paotui.until.PreferenceUtil;
import com.lorlania.paotui.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test gets a fresh stub server from AppTestBase, so users made in one test are not seen by
 * the others.
 */
public class LoginTest extends AppTestBase {

	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Login codes are stored under purpose "2"; smsCode waits until the server has one, so typing
	 * it never races the request.
	 */
	private void codeLogin(LoginActivity login, String phone) {
		type(login, R.id.ed_phone, phone);
		click(login, R.id.tv_verification);
		type(login, R.id.ed_verification, smsCode(phone, "2"));
		click(login, R.id.btn_denglu);
	}

	/**
	 * tv_logindenru switches the screen to password mode, whose phone field differs from the one
	 * in SMS mode.
	 */
	private static void passwordLogin(LoginActivity login, String phone, String password) {
		click(login, R.id.tv_logindenru);
		type(login, R.id.ed_mimaphone, phone);
		type(login, R.id.ed_passwords, password);
		click(login, R.id.btn_denglu);
	}

	@Test
	public void logsInWithPhoneAndSmsCode() {
		Store.User user = server.store.newUser("13800000001");
		LoginActivity login = loginScreen();
		codeLogin(login, "13800000001");

		Intent next = landsOn(login, HomeDrawActivity.class);
		assertEquals("1", next.getStringExtra("logintimes"));
		assertEquals(user.token, PreferenceUtil.getStringValue(login, "token"));
		assertTrue(PreferenceUtil.getBooleanValue(login, "isLogin"));
		// The registration id reaches the server in a separate, later request, so this check waits
		// instead of asserting at once.
		waitFor("the registration id", () -> !user.registrationid.isEmpty());
	}

	@Test
	public void enterpriseUserLandsOnEnterpriseOrders() {
		Store.User user = server.store.newUser("13800000002");
		// Type "3" with an enterprise record sends the login to the enterprise order screen and
		// copies the record into preferences: city under sech_city, and lat also under login_lat.
		user.type = "3";
		user.enterprise = new LinkedHashMap<>();
		user.enterprise.put("name", "好运便利店");
		user.enterprise.put("state", "2");
		user.enterprise.put("city", "东莞市");
		user.enterprise.put("lat", "23.02");
		LoginActivity login = loginScreen();
		codeLogin(login, "13800000002");

		Intent next = landsOn(login, EnterpriseOrderActivity.class);
		assertEquals("3", next.getStringExtra("type"));
		assertEquals("2", next.getStringExtra("state"));
		assertEquals("3", PreferenceUtil.getStringValue(login, "type"));
		assertEquals("好运便利店", PreferenceUtil.getStringValue(login, "name"));
		assertEquals("东莞市", PreferenceUtil.getStringValue(login, "sech_city"));
		assertEquals("23.02", PreferenceUtil.getStringValue(login, "login_lat"));
	}

	@Test
	public void logsInWithPassword() {
		Store.User user = server.store.newUser("13800000003");
		user.password = "abc123";
		LoginActivity login = loginScreen();
		passwordLogin(login, "13800000003", "abc123");

		landsOn(login, HomeDrawActivity.class);
		assertEquals(user.token, PreferenceUtil.getStringValue(login, "token"));
	}

	@Test
	public void logsInWithQq() {
		LoginActivity login = loginScreen();
		click(login, R.id.tv_logindenru);
		// No user exists beforehand, so the single user in the store afterwards is the one this QQ
		// login created.
		click(login, R.id.img_qqlogin);

		landsOn(login, HomeDrawActivity.class);
		Store.User user = server.store.users.values().iterator().next();
		assertEquals("0123456789ABCDEF0123456789ABCDEF", user.qqOpenid);
		assertEquals("QQ用户", user.nick);
		assertEquals(user.token, PreferenceUtil.getStringValue(login, "token"));
		waitFor("the registration id", () -> !user.registrationid.isEmpty());
	}

	/**
	 * Taps WeChat login. The real WeChat SDK sends the request to WeChat's entry screen (absent here: a phone would
	 * refuse the start); the answer WeChat would send for that identity is fed to WXEntryActivity through the SDK's
	 * own channel. Answers the request.
	 */
	private Intent weChat(LoginActivity login, String code) {
		click(login, R.id.tv_logindenru);
		click(login, R.id.img_weixin);
		// The SDK's authorisation request is the login screen's next started activity; it is
		// captured here, before anything else starts one.
		Intent request = nextStarted(login);
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		Bundle b = new Bundle();
		// The bundle carries the response fields plus the token key, and the content below names
		// the same app id that WXEntryActivity is created with.
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app().getPackageName();
		args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
		args.bundle = b;
		// send starts an activity in the app's own package; Robolectric records that start on the
		// application, and the recorded intent is used to build WXEntryActivity, whose onCreate
		// hands it to the SDK.
		MMessageActV2.send(app(), args);
		Robolectric.buildActivity(WXEntryActivity.class, Shadows.shadowOf(app()).getNextStartedActivity()).setup();
		return request;
	}

	/** A new WeChat user binds a phone first. */
	@Test
	public void logsInWithWeChatThenBindsAPhone() {
		LoginActivity login = loginScreen();
		// wx-identity-1 belongs to no user, so the login answer has an empty phone, and
		// WXEntryActivity sends the login screen to phone binding.
		Intent request = weChat(login, "wx-identity-1");
		assertEquals("com.tencent.mm", request.getComponent().getPackageName());
		// The request asks WeChat for the snsapi_userinfo scope.
		assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

		Intent bind = landsOn(login, ChangePhoneActivity.class);
		assertEquals("1", bind.getStringExtra("wxland"));
		ChangePhoneActivity phone = Robolectric.buildActivity(ChangePhoneActivity.class, bind).setup().get();
		type(phone, R.id.ed_newphone, "13800000004");
		click(phone, R.id.tv_yanzhen);
		// Binding takes a purpose "2" code, as SMS login does.
		type(phone, R.id.ed_yanzhenma, smsCode("13800000004", "2"));
		click(phone, R.id.btn_denglu);

		landsOn(phone, HomeDrawActivity.class);
		Store.User user = server.store.byPhone("13800000004");
		// The user behind the bound phone now carries the WeChat identity, so later WeChat logins
		// find this account.
		assertEquals("wx-identity-1", user.wxOpenid);
		assertEquals(user.token, PreferenceUtil.getStringValue(login, "token"));
	}

	/** A merchant with a bound phone keeps the shop's place, as after a phone login. */
	@Test
	public void merchantLogsInWithWeChat() {
		Store.User user = server.store.newUser("13800000005");
		// The openid equals the code the response will carry, so this existing merchant, who
		// already has a phone, skips binding.
		user.wxOpenid = "wx-identity-2";
		user.type = "3";
		user.enterprise = new LinkedHashMap<>(Map.of("state", "1", "city", "东莞市", "lat", "23.02", "lon", "113.75"));
		LoginActivity login = loginScreen();
		weChat(login, "wx-identity-2");

		landsOn(login, EnterpriseOrderActivity.class);
		// lat and lon come from the enterprise record under their own keys, and sech_city comes
		// from its city.
		assertEquals("23.02 113.75 东莞市", PreferenceUtil.getStringValue(login, "lat") + " "
				+ PreferenceUtil.getStringValue(login, "lon") + " " + PreferenceUtil.getStringValue(login, "sech_city"));
	}

	@Test
	public void showsTheAppsMessagesForMissingOrWrongInput() {
		// The user has a password so that the later wrong-password case fails on the password
		// alone.
		server.store.newUser("13800000001").password = "abc123";
		LoginActivity login = loginScreen();
		// Each step fixes one input, so each toast checked comes from the next check in line.
		// Requesting a code with no phone gives the wrong-number toast, while submitting gives the
		// missing-number toast.
		click(login, R.id.tv_verification);
		assertEquals("请输入正确手机号!", ShadowToast.getTextOfLatestToast());
		click(login, R.id.btn_denglu);
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.ed_phone, "13800000001");
		click(login, R.id.btn_denglu);
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.ed_verification, "000000");
		click(login, R.id.btn_denglu);
		waitFor("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// An unregistered number, with the wrong code still typed, goes to the server and is
		// refused as unknown.
		type(login, R.id.ed_phone, "13900000009");
		click(login, R.id.btn_denglu);
		waitFor("the unknown phone", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

		// An empty password is caught locally, before any request is made.
		passwordLogin(login, "13800000001", "");
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.ed_passwords, "wrong1");
		click(login, R.id.btn_denglu);
		waitFor("the wrong password", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// None of the failed attempts stored a token.
		assertEquals("", PreferenceUtil.getStringValue(login, "token"));
	}
}
