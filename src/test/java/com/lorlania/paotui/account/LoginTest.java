package com.lorlania.paotui.account;

import android.content.Intent;

import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.HomeDrawActivity;
import com.lorlania.paotui.activity.LoginActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

	@Test
	public void logsInWithPhoneAndSmsCode() {
		Store.User user = server.store.newUser("13800000001");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_phone, "13800000001");
		click(login, R.id.tv_verification);
		waitFor("the SMS code", () -> server.store.codes.containsKey("13800000001/2"));
		type(login, R.id.ed_verification, server.store.codes.get("13800000001/2"));
		click(login, R.id.btn_denglu);

		waitFor("the home screen", () -> login.isFinishing());
		Intent next = nextStarted(login);
		assertEquals(HomeDrawActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("logintimes"));
		assertEquals(user.token, PreferenceUtil.getStringValue(login, "token"));
		assertTrue(PreferenceUtil.getBooleanValue(login, "isLogin"));
		waitFor("the registration id", () -> !user.registrationid.isEmpty());
	}

	@Test
	public void refusesAWrongCode() {
		server.store.newUser("13800000001");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_phone, "13800000001");
		type(login, R.id.ed_verification, "000000");
		click(login, R.id.btn_denglu);
		waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}
}
