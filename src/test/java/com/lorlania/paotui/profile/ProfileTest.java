/*
 * Drives the profile and account screens under Robolectric against the stub server, checking what
 * each screen shows and what the server's Store ends up holding. Each test signs a user in, builds
 * a screen, then clicks and types through it. Every activity a screen starts is opened with the
 * intent it was given (open), and its result is passed back to the caller (returnTo), so the
 * screens chain as they would on a device. Steps that need the server's answer are awaited with
 * waitFor, while refusals the screen decides alone are asserted right after the click.
 */
package com.lorlania.paotui.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.AboutActivity;
import com.lorlania.paotui.activity.AddressActivity;
import com.lorlania.paotui.activity.ChangePhoneActivity;
import com.lorlania.paotui.activity.CouponActivity;
import com.lorlania.paotui.activity.InformationActivity;
import com.lorlania.paotui.activity.InputInviteCodeActivity;
import com.lorlania.paotui.activity.LoginActivity;
import com.lorlania.paotui.activity.NicknameActivity;
import com.lorlania.paotui.activity.SecurityActivity;
import com.lorlania.paotui.activity.SecurityModifiActivity;
import com.lorlania.paotui.activity.SetActivity;
import com.lorlania.paotui.activity.SetNewPassActivity;
import com.lorlania.paotui.activity.SexActivity;
import com.lorlania.paotui.activity.UserActivity;
import com.lorlania.paotui.dialog.ActivitySelectPhoto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make BitmapFactory really decode the uploaded bytes and make the avatar drawable
 * report a real width, and both avatar tests check exactly these.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

	/** A 2x2 PNG: the picture the gallery or the camera hands over. */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4"
			+ "nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");

	/** Starts the activity with the intent another one started (its real caller's extras). */
	static <T extends Activity> T open(Class<T> cls, Intent started) {
		// Fails at once if the screen started a different activity than the one the test expects,
		// rather than building the wrong screen with foreign extras.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Hands the result a finished activity set back to the activity that started it. */
	static void returnTo(Activity caller, Intent started, Activity done) {
		// The finished screen must have called finish itself; otherwise its result would be handed
		// back before the screen decided it.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowHotlineAndOpenTheirPages() throws Exception {
		Store.User u = loggedIn("13800000001");
		u.nick = "小明";
		u.sex = "2";
		u.birthday = "1990-05-01";
		server.store.hotline = "4001234567";
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		waitFor("the hotline", () -> text(set, R.id.tv_number).equals("4001234567"));
		// Every message Robolectric logged while the settings screen loaded is scanned, and any
		// one holding the user's token fails the test.
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			assertFalse("the token is logged: " + l.msg, l.msg != null && l.msg.contains(u.token));
		}

		// The InformationActivity intent carries the profile the settings screen loaded, so the
		// nick, sex and birthday set on the Store user must reappear as its extras.
		click(set, R.id.tv_geren);
		Intent info = nextStarted(set);
		assertEquals(InformationActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("小明", info.getStringExtra("name"));
		assertEquals("2", info.getStringExtra("sex"));
		assertEquals("1990-05-01", info.getStringExtra("birthday"));
		int[] items = { R.id.tv_anquan, R.id.tv_address, R.id.tv_new_user_invite, R.id.tv_xuzhi, R.id.tv_about };
		Class<?>[] screens = { SecurityActivity.class, AddressActivity.class, InputInviteCodeActivity.class,
				UserActivity.class, AboutActivity.class };
		// items and screens are parallel arrays: the tap on items[i] must start screens[i].
		for (int i = 0; i < items.length; i++) {
			click(set, items[i]);
			assertEquals(screens[i].getName(), nextStarted(set).getComponent().getClassName());
		}

		// Both pages load a served page in their WebView; the loaded URL must be the interface URL
		// plus the page's path, and fetching it must return HTML.
		for (Class<? extends Activity> page : Arrays.asList(AboutActivity.class, UserActivity.class)) {
			Activity a = Robolectric.buildActivity(page).setup().get();
			String url = shadowOf((android.webkit.WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
			assertEquals(server.interfaceUrl() + (page == AboutActivity.class ? "View/Aboutus" : "View/useNotice"), url);
			assertTrue(fetch(url).contains("<html"));
		}
	}

	@Test
	public void profileChangesAvatarBirthdayNicknameAndSex() throws Exception {
		Store.User u = loggedIn("13800000001");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// The profile must have arrived before tv_geren is tapped, because InformationActivity is
		// started with the loaded values as extras.
		waitFor("the profile", () -> !text(set, R.id.tv_number).isEmpty());
		click(set, R.id.tv_geren);
		InformationActivity info = open(InformationActivity.class, nextStarted(set));
		assertEquals("用户0001", text(info, R.id.tv_nick));
		assertEquals("保密", text(info, R.id.tv_sex));

		// avatar: the picker's album button, the gallery hands back a picture
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		// The avatar row opens the photo picker, which in turn starts the gallery; each hop is
		// followed with nextStarted.
		click(info, R.id.rl_touxiang);
		Intent pick = nextStarted(info);
		ActivitySelectPhoto picker = open(ActivitySelectPhoto.class, pick);
		click(picker, R.id.btn_album);
		Intent gallery = nextStarted(picker);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File png = new File(app().getCacheDir(), "gallery.png");
		Files.write(png.toPath(), PNG);
		// The gallery's answer is a file Uri of the picture written to the cache directory, as a
		// gallery would hand back.
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		returnTo(info, pick, picker);
		// The upload has finished once the Store user has a photo.
		waitFor("the upload", () -> !u.photo.isEmpty());
		// u.photo is the server's URL followed by the upload's key, so cutting off the URL looks
		// the bytes up; a picture from the album must be uploaded byte for byte unchanged.
		assertArrayEquals(PNG, server.store.uploads.get(u.photo.substring(server.url().length())));
		ImageView head = info.findViewById(R.id.img_head);
		// Waiting for a width of 2 means only the uploaded picture ends the wait; any other
		// drawable keeps it going.
		waitFor("the new avatar", () -> head.getDrawable() != null && head.getDrawable().getIntrinsicWidth() == 2);

		// birthday: the once-only notice, then the date picker's confirm sets today
		click(info, R.id.rl_birthday);
		// The first dialog is the notice; its OK opens the date picker, which is then the latest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		Dialog picker2 = ShadowDialog.getLatestDialog();
		// Clearing the toasts makes sure the wait below sees the toast of this confirm and not an
		// older one.
		ShadowToast.reset();
		picker2.findViewById(R.id.pv_submit).performClick();
		// Formatting today with the screen's own getTime gives the exact text it stores and shows.
		String today = InformationActivity.getTime(new java.util.Date());
		waitFor("the birthday", () -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(today, u.birthday);
		assertEquals(today, text(info, R.id.tv_birthday));
		// Once a birthday is set, a second tap is refused on the screen itself, so the toast is
		// there right after the click.
		click(info, R.id.rl_birthday);
		assertEquals("生日已设置,不能修改", ShadowToast.getTextOfLatestToast());

		// nickname
		click(info, R.id.rl_name);
		Intent toNick = nextStarted(info);
		NicknameActivity nick = open(NicknameActivity.class, toNick);
		// The nickname screen starts with the current nick filled in; the field is emptied first
		// to check the refusal.
		assertEquals("用户0001", text(nick, R.id.ed_name));
		type(nick, R.id.ed_name, "");
		click(nick, R.id.btn_denglu);
		waitFor("the refusal", () -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		type(nick, R.id.ed_name, "阿亮");
		click(nick, R.id.btn_denglu);
		waitFor("the nickname", () -> nick.isFinishing());
		returnTo(info, toNick, nick);
		assertEquals("阿亮", u.nick);
		assertEquals("阿亮", text(info, R.id.tv_nick));

		// sex
		click(info, R.id.rl_sex);
		Intent toSex = nextStarted(info);
		SexActivity sex = open(SexActivity.class, toSex);
		// cb_nv is stored on the server as "2" and shown back on the profile as "女".
		click(sex, R.id.cb_nv);
		click(sex, R.id.btn_denglu);
		waitFor("the sex", () -> sex.isFinishing());
		returnTo(info, toSex, sex);
		assertEquals("2", u.sex);
		assertEquals("女", text(info, R.id.tv_sex));
	}

	@Test
	public void avatarFromTheCameraIsUploadedAsJpeg() throws Exception {
		Store.User u = loggedIn("13800000001");
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		click(info, R.id.rl_touxiang);
		Intent pick = nextStarted(info);
		ActivitySelectPhoto picker = open(ActivitySelectPhoto.class, pick);
		// The camera path sends ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT Uri, where the camera is
		// expected to write its picture.
		click(picker, R.id.btn_camera);
		Intent camera = nextStarted(picker);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera and writes the PNG to that Uri itself.
		try (OutputStream out = app().getContentResolver()
				.openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(PNG);
		}
		// The result carries no data, as the camera's picture is already at the output Uri.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		returnTo(info, pick, picker);
		waitFor("the upload", () -> !u.photo.isEmpty());
		byte[] sent = server.store.uploads.get(u.photo.substring(server.url().length()));
		// A decoded width of 2 shows the same picture went up; the first two bytes must be the
		// JPEG start marker, so a camera picture is re-encoded, whereas the album's PNG was sent
		// unchanged.
		assertEquals(2, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
		assertEquals((byte) 0xFF, sent[0]);
		assertEquals((byte) 0xD8, sent[1]);
	}

	/** Logs in by phone and password on the login screen; waits for the toast it expects. */
	void passwordLogin(String phone, String password, String toast) {
		// Each call builds a fresh login screen, so the two calls in one test share no typed
		// state.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_logindenru);
		type(login, R.id.ed_mimaphone, phone);
		type(login, R.id.ed_passwords, password);
		click(login, R.id.btn_denglu);
		waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changesPasswordWithTheSmsCode() {
		Store.User u = loggedIn("13800000001");
		// Setting the old password on the Store lets the end of the test prove it no longer works.
		u.password = "oldpass1";
		SecurityActivity sec = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		waitFor("the phone", () -> text(sec, R.id.tv_phone).equals("13800000001"));
		click(sec, R.id.tv_setpass);
		SecurityModifiActivity verify = open(SecurityModifiActivity.class, nextStarted(sec));
		assertEquals("13800000001", text(verify, R.id.tv_phone));
		// tv_yanzhenma asks for a code; smsCode then supplies the code for this phone and kind
		// "2".
		click(verify, R.id.tv_yanzhenma);
		type(verify, R.id.ed_fason, smsCode("13800000001", "2"));
		click(verify, R.id.btn_denglu);
		SetNewPassActivity pass = open(SetNewPassActivity.class, nextStarted(verify));
		type(pass, R.id.ed_newpass, "newpass1");
		type(pass, R.id.ed_newpassok, "newpass1");
		click(pass, R.id.btn_denglu);
		waitFor("the new password", () -> pass.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", u.password);
		// The old password must now be refused and the new one accepted, which shows the server
		// itself changed the password.
		passwordLogin("13800000001", "oldpass1", "手机号或密码错误");
		passwordLogin("13800000001", "newpass1", "登入成功!");
	}

	@Test
	public void passwordScreensRefuseMissingCodeUnequalPasswordsAndAWrongCode() {
		Store.User u = loggedIn("13800000001");
		// The screen is started as SecurityActivity would start it, with only the phone extra.
		Intent fromSecurity = new Intent(app(), SecurityModifiActivity.class).putExtra("phone", "13800000001");
		SecurityModifiActivity verify = Robolectric.buildActivity(SecurityModifiActivity.class, fromSecurity).setup().get();
		click(verify, R.id.btn_denglu);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A wrong code still passes this screen, since the next screen opens without any server
		// wait; the code is only judged on the final submit.
		type(verify, R.id.ed_fason, "000000");
		click(verify, R.id.btn_denglu);
		SetNewPassActivity pass = open(SetNewPassActivity.class, nextStarted(verify));
		// Empty, missing-confirm and unequal passwords are all refused on the screen, so each
		// toast is asserted right after its click.
		click(pass, R.id.btn_denglu);
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.ed_newpass, "newpass1");
		click(pass, R.id.btn_denglu);
		assertEquals("确认新密码不能为空", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.ed_newpassok, "newpass2");
		click(pass, R.id.btn_denglu);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.ed_newpassok, "newpass1");
		click(pass, R.id.btn_denglu);
		waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code leaves the stored password empty and keeps the screen open.
		assertEquals("", u.password);
		assertTrue(!pass.isFinishing());
	}

	@Test
	public void changesThePhoneWithTheNewPhonesCode() {
		Store.User u = loggedIn("13800000001");
		u.password = "secret1";
		SecurityActivity sec = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		waitFor("the phone", () -> text(sec, R.id.tv_phone).equals("13800000001"));
		click(sec, R.id.rl_phone);
		ChangePhoneActivity change = open(ChangePhoneActivity.class, nextStarted(sec));
		assertEquals("13800000001", text(change, R.id.tv_phone));
		type(change, R.id.ed_newphone, "13900000002");
		click(change, R.id.tv_yanzhen);
		type(change, R.id.ed_yanzhenma, smsCode("13900000002", "2"));
		click(change, R.id.btn_denglu);
		// The change is done once the Store user holds the new phone; logging in with the old
		// number must then fail and with the new one succeed.
		waitFor("the new phone", () -> u.phone.equals("13900000002"));
		passwordLogin("13800000001", "secret1", "手机号或密码错误");
		passwordLogin("13900000002", "secret1", "登入成功!");
	}

	@Test
	public void phoneChangeRefusesMissingInputATakenPhoneAndAWrongCode() {
		loggedIn("13800000001");
		// A second account owns 13900000002, so that number must be refused as taken.
		server.store.newUser("13900000002");
		Intent fromSecurity = new Intent(app(), ChangePhoneActivity.class).putExtra("phone", "13800000001");
		ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, fromSecurity).setup().get();
		// Asking for a code with no new phone is refused on the screen.
		click(change, R.id.tv_yanzhen);
		assertEquals("请输入新的手机号", ShadowToast.getTextOfLatestToast());
		type(change, R.id.ed_newphone, "13900000002");
		click(change, R.id.btn_denglu);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(change, R.id.ed_yanzhenma, "000000");
		click(change, R.id.btn_denglu);
		// The taken number is refused before the code is judged; a free number then reaches the
		// wrong-code refusal.
		waitFor("the taken phone", () -> "该手机号已绑定账号".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.ed_newphone, "13900000003");
		click(change, R.id.btn_denglu);
		waitFor("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void inviteCodeGrantsCouponsOnce() {
		// The friend exists before the user logs in, so the friend's incode is a known code from
		// another account.
		Store.User friend = server.store.newUser("13900000002");
		Store.User u = loggedIn("13800000001");
		InputInviteCodeActivity invite = Robolectric.buildActivity(InputInviteCodeActivity.class).setup().get();
		type(invite, R.id.et_input_code, friend.incode);
		click(invite, R.id.fb_iic_sure);
		// The invitation links the user to the friend, grants the friend one coupon and shows one
		// coupon in the user's list.
		waitFor("the invitation", () -> u.inviter.equals(friend.id));
		assertEquals(1, server.store.coupons(friend));
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = coupons.findViewById(R.id.mylist);
		waitFor("the coupon", () -> list.getAdapter().getCount() == 1);
		// Resending the same code is refused, and the user still has exactly one coupon.
		click(invite, R.id.fb_iic_sure);
		waitFor("the second use", () -> "您已填写过邀请码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.coupons(u));
	}

	@Test
	public void inviteCodeRefusesEmptyOwnAndUnknownCodes() {
		Store.User u = loggedIn("13800000001");
		InputInviteCodeActivity invite = Robolectric.buildActivity(InputInviteCodeActivity.class).setup().get();
		click(invite, R.id.fb_iic_sure);
		assertEquals("请输入邀请码!", ShadowToast.getTextOfLatestToast());
		// The user's own code and an unknown code are both refused by the server, and neither
		// grants a coupon.
		type(invite, R.id.et_input_code, u.incode);
		click(invite, R.id.fb_iic_sure);
		waitFor("own code", () -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
		type(invite, R.id.et_input_code, "999999x");
		click(invite, R.id.fb_iic_sure);
		waitFor("unknown code", () -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.store.coupons(u));
	}
}
