/*
 * Covers account flows against the stub server: registration by SMS code, password reset followed
 * by a password login, logout from settings, and the forced sign-out when the stored token is no
 * longer known to the server. Each test drives the real screens by typing into and clicking their
 * views, and reads SMS codes from the server's store. Server answers arrive asynchronously on the
 * main looper, so the checks wait for each screen change through landsOn or waitFor before
 * asserting.
 */
package com.lorlania.paotui.account;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.HomeDrawActivity;
import com.lorlania.paotui.activity.LoginActivity;
import com.lorlania.paotui.activity.RegisterActivity;
import com.lorlania.paotui.activity.RetrievalActivity;
import com.lorlania.paotui.activity.SetActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Register, reset a forgotten password, log out, and the sign-out on an expired token. */
public class AccountTest extends AppTestBase {

	/** The screen the login screen's link opens, started with the intent it passes. */
	private static <T extends android.app.Activity> T openFromLogin(int link, Class<T> screen) {
		// Robolectric only records the start the link makes, so the target screen is built by hand
		// from that recorded intent, keeping the extras the link passed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, link);
		return Robolectric.buildActivity(screen, nextStarted(login)).setup().get();
	}

	@Test
	public void registersAndLandsOnTheFirstLoginHome() {
		RegisterActivity reg = openFromLogin(R.id.textView2, RegisterActivity.class);
		type(reg, R.id.ed_phone, "13800000005");
		// Clicking the verification link makes the server issue a code for purpose "1"; smsCode
		// waits until it exists, so the typed code is never missing.
		click(reg, R.id.tv_verification);
		type(reg, R.id.ed_verification, smsCode("13800000005", "1"));
		click(reg, R.id.btn_denglu);

		Intent home = landsOn(reg, HomeDrawActivity.class);
		// A freshly registered user arrives with logintimes "1", and the token saved on the device
		// is the server's token for that phone.
		assertEquals("1", home.getStringExtra("logintimes"));
		assertEquals(server.store.byPhone("13800000005").token, PreferenceUtil.getStringValue(reg, "token"));
	}

	@Test
	public void resetsAForgottenPasswordThenLogsInWithIt() {
		Store.User user = server.store.newUser("13800000006");
		RetrievalActivity reset = openFromLogin(R.id.tv_forgot, RetrievalActivity.class);
		type(reset, R.id.ed_phone, "13800000006");
		click(reset, R.id.tv_verification);
		type(reset, R.id.ed_yanzhenma, smsCode("13800000006", "2"));
		type(reset, R.id.ed_newpass, "new123");
		type(reset, R.id.ed_newpassagin, "new123");
		click(reset, R.id.btn_denglu);
		// Finishing shows that the server's answer was handled; the toast is checked only after
		// that point.
		waitFor("the reset", reset::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// A new login screen is used to log in with the reset password; tv_logindenru switches it
		// to password mode first.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_logindenru);
		type(login, R.id.ed_mimaphone, "13800000006");
		type(login, R.id.ed_passwords, "new123");
		click(login, R.id.btn_denglu);
		landsOn(login, HomeDrawActivity.class);
		assertEquals(user.token, PreferenceUtil.getStringValue(login, "token"));
	}

	@Test
	public void registerAndResetShowTheAppsMessages() {
		server.store.newUser("13800000007");
		RegisterActivity reg = openFromLogin(R.id.textView2, RegisterActivity.class);
		type(reg, R.id.ed_phone, "13800000007");
		click(reg, R.id.tv_verification);
		// A known phone is refused as soon as the code is requested, so no code is typed. The
		// submit that follows then fails locally with the missing-code toast, which is checked
		// without waiting.
		waitFor("the known phone", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		click(reg, R.id.btn_denglu);
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());

		RetrievalActivity reset = openFromLogin(R.id.tv_forgot, RetrievalActivity.class);
		type(reset, R.id.ed_phone, "13900000009");
		type(reset, R.id.ed_yanzhenma, "123456");
		type(reset, R.id.ed_newpass, "new123");
		// Mismatched passwords are caught before any request is made, so this toast is checked
		// without waiting.
		type(reset, R.id.ed_newpassagin, "new124");
		click(reset, R.id.btn_denglu);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.ed_newpassagin, "new123");
		click(reset, R.id.btn_denglu);
		waitFor("the unknown phone", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// A registered phone with the made-up code typed earlier gets past the phone check but
		// fails on the code.
		type(reset, R.id.ed_phone, "13800000007");
		click(reset, R.id.btn_denglu);
		waitFor("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logsOutFromSettings() {
		loggedIn("13800000008");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// Logout first asks for confirmation in a dialog; its OK button is what signs out.
		click(set, R.id.btn_tuichu);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_dialog_ok).performClick();

		Intent next = landsOn(set, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the task, so back does not return to settings.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
		assertEquals("", PreferenceUtil.getStringValue(app(), "token"));
		assertFalse(PreferenceUtil.getBooleanValue(app(), "isLogin"));
	}

	@Test
	public void signsOutOnAnExpiredToken() {
		Store.User user = loggedIn("13800000009");
		server.store.login(user); // logged in again elsewhere: the token kept here is no longer known
		// The home screen is opened holding the stale token; the server's refusal of it has to
		// send the app back to the login screen.
		HomeDrawActivity home = Robolectric.buildActivity(HomeDrawActivity.class,
				new Intent(app(), HomeDrawActivity.class).putExtra("type", "1").putExtra("logintimes", "2")).setup().get();

		Intent next = landsOn(home, LoginActivity.class);
		// login "false" is the extra that makes the login screen explain the sign-out; building
		// the screen with this intent shows the dialog checked below.
		assertEquals("false", next.getStringExtra("login"));
		assertEquals("", PreferenceUtil.getStringValue(app(), "token"));
		assertFalse(PreferenceUtil.getBooleanValue(app(), "isLogin"));
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
		assertEquals("请重新登录", msg.getText().toString());
	}
}
