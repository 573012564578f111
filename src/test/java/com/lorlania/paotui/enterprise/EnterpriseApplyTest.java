/*
 * Drives the enterprise application screen end to end under Robolectric against the stub API
 * server. It then checks what the server stored and what the screen shows after the next login.
 * Each test logs a fresh user in and fills the form through the child screens a user would open:
 * category grid, region wheel, map picker and photo picker. Each child activity is built from the
 * intent the form started, and Merchant.back hands its result back, so every opening click must be
 * followed by nextStarted. Uploaded photos are told apart only by pixel width, which width() reads
 * back from the server's upload store.
 */
package com.lorlania.paotui.enterprise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.BusinessActivity;
import com.lorlania.paotui.activity.EnterpriseActivity;
import com.lorlania.paotui.activity.EnterpriseOrderActivity;
import com.lorlania.paotui.dialog.ActivitySelectPhoto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import stubserver.Store;

import static com.lorlania.paotui.enterprise.Merchant.back;
import static com.lorlania.paotui.enterprise.Merchant.mapPick;
import static com.lorlania.paotui.enterprise.Merchant.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class EnterpriseApplyTest extends AppTestBase {

	/**
	 * Kept in this order because photo() is called with width 21 + i, so slot i uploads a picture
	 * 21 + i px wide: the third slot gets 23 and the fourth 24.
	 */
	private static final int[] SLOTS = { R.id.img_zhen, R.id.img_fan, R.id.img_zhizhao, R.id.img_dianpu };

	@Test
	public void appliesAndIsApprovedAfterLogin() throws IOException {
		Store.User user = server.store.newUser("13800000002");
		// The intent the login screen opened carries type and state, which are forwarded to the
		// form below.
		Intent home = Merchant.login(server, "13800000002");
		// the home drawer's 企业版
		EnterpriseActivity a = Robolectric.buildActivity(EnterpriseActivity.class,
				new Intent(app(), EnterpriseActivity.class).putExtra("city", "东莞市")
						.putExtra("type", home.getStringExtra("type")).putExtra("state", home.getStringExtra("state")))
				.setup().get();
		type(a, R.id.tv_bianhao, "莞味小吃");
		// The category row opens BusinessActivity; tapping the first grid item's button sets its
		// result, which back() delivers to the form, giving the pinlei checked later.
		click(a, R.id.rl_name);
		Intent toCategory = nextStarted(a);
		Activity category = Robolectric.buildActivity(BusinessActivity.class, toCategory).setup().get();
		GridView grid = category.findViewById(R.id.grid_pinglei);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.jindu_shaixuan).performClick();
		back(a, toCategory, category);

		click(a, R.id.ll_address);
		Dialog picker = ShadowDialog.getLatestDialog();
		NumberPicker districts = picker.findViewById(R.id.pv_wheel3);
		// The wheel's names arrive asynchronously; setting a value before the first one is
		// non-empty would pick from an empty wheel.
		waitFor("the regions", () -> districts.getDisplayedValues()[0].length() > 0);
		districts.setValue(1);
		picker.findViewById(R.id.pv_submit).performClick();
		assertEquals("广东省 东莞市 南城街道", text(a, R.id.tv_address));

		// The map picker is kept so its displayed address can be compared with the stored
		// deaddress.
		Activity map = mapPick(a, R.id.ll_xianxi);

		type(a, R.id.ed_phone, "13800000002");
		click(a, R.id.tv_verification);
		// "2" selects the same code kind Merchant.login reads under phone + "/2"; the code exists
		// only after the tap above.
		type(a, R.id.ed_yanzhen, smsCode("13800000002", "2"));
		type(a, R.id.ed_address_enterprise, "一楼");
		type(a, R.id.ed_name, "张三");
		type(a, R.id.ed_shenfenzhen, "441900199001011234");
		for (int i = 0; i < 4; i++) photo(a, SLOTS[i], 21 + i);
		click(a, R.id.btn_denglu);
		// Submission is asynchronous; the form finishes itself once the server accepts the
		// application.
		waitFor("the application", a::isFinishing);

		Map<String, String> e = user.enterprise;
		// Here the enterprise address was filled in and the stub stores state "2" with user type
		// "3"; the second test leaves it empty and gets state "1".
		assertEquals("2", e.get("state"));
		assertEquals("3", user.type);
		assertEquals("食品小吃", e.get("pinlei"));
		assertEquals(text(map, R.id.tv_address), e.get("deaddress"));
		// the licence photo (23 px wide) goes as license, the storefront (24 px) as logoimg
		assertEquals(23, width(e.get("license")));
		assertEquals(24, width(e.get("logoimg")));

		Intent next = Merchant.login(server, "13800000002");
		assertEquals(EnterpriseOrderActivity.class.getName(), next.getComponent().getClassName());
		// the enterprise drawer's 我是企业版
		EnterpriseActivity again = Robolectric.buildActivity(EnterpriseActivity.class).setup().get();
		assertEquals("审核通过", text(again, R.id.btn_denglu));
		assertEquals("莞味小吃", text(again, R.id.tv_bianhao));
		assertFalse(again.findViewById(R.id.btn_denglu).isEnabled());
	}

	@Test
	public void checksTheFormAndKeepsARetakenPhoto() throws IOException {
		Store.User user = server.store.newUser("13800000003");
		Merchant.login(server, "13800000003");
		EnterpriseActivity a = Robolectric.buildActivity(EnterpriseActivity.class).setup().get();
		// On an empty form the company name is the first field checked.
		click(a, R.id.btn_denglu);
		assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
		type(a, R.id.tv_bianhao, "莞味小吃");
		// what the category, region and map pickers fill in
		type(a, R.id.tv_lei, "鲜花");
		type(a, R.id.tv_address, "广东省 东莞市 南城街道");
		type(a, R.id.tv_xianxi, "鸿福路100号");
		type(a, R.id.ed_phone, "13800000003");
		click(a, R.id.btn_denglu);
		// The code is checked after the phone, so every field typed above passed;
		// ed_address_enterprise is never filled in this test.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A code the server never sent, so the later submission is refused by the server rather
		// than by the form.
		type(a, R.id.ed_yanzhen, "000000");
		type(a, R.id.ed_name, "张三");
		type(a, R.id.ed_shenfenzhen, "441900199001011234");
		// Only three slots are filled, so the form rejects the missing storefront before any
		// request.
		for (int i = 0; i < 3; i++) photo(a, SLOTS[i], 21 + i);
		click(a, R.id.btn_denglu);
		assertEquals("请上传店铺门头", ShadowToast.getTextOfLatestToast());

		// the storefront taken with the camera, then replaced by a gallery picture
		click(a, R.id.img_dianpu);
		Intent toPicker = nextStarted(a);
		Activity picker = Robolectric.buildActivity(ActivitySelectPhoto.class, toPicker).setup().get();
		click(picker, R.id.btn_camera);
		// The camera intent carries an EXTRA_OUTPUT Uri; a 60 px wide JPEG is written there before
		// success is reported to the picker.
		Intent camera = nextStarted(picker);
		try (OutputStream os = app().getContentResolver().openOutputStream(
				camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
			picture(60).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent());
		back(a, toPicker, picker);
		// A 24 px gallery pick into the same slot; the width of 24 asserted later, not 60, shows
		// it replaced the camera picture.
		photo(a, R.id.img_dianpu, 24);
		click(a, R.id.btn_denglu);
		waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The photos and fields of the refused attempt are kept; only a real code is added.
		click(a, R.id.tv_verification);
		type(a, R.id.ed_yanzhen, smsCode("13800000003", "2"));
		click(a, R.id.btn_denglu);
		waitFor("the application", a::isFinishing);
		assertEquals(24, width(user.enterprise.get("logoimg")));
		// 企业地址 (ed_address_enterprise) was left empty: the application waits for review
		assertEquals("1", user.enterprise.get("state"));
		Merchant.login(server, "13800000003");
		EnterpriseActivity again = Robolectric.buildActivity(EnterpriseActivity.class).setup().get();
		assertEquals("审核中", text(again, R.id.btn_denglu));
		assertFalse(again.findViewById(R.id.btn_denglu).isEnabled());
	}

	/** Picks a picture w px wide for a photo slot from the gallery, through the app's photo picker. */
	private void photo(EnterpriseActivity a, int slot, int w) throws IOException {
		// One cache file per width, so two calls with the same width write the same file.
		File f = new File(app().getCacheDir(), "photo" + w + ".jpg");
		try (OutputStream os = new FileOutputStream(f)) {
			picture(w).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		click(a, slot);
		Intent toPicker = nextStarted(a);
		Activity picker = Robolectric.buildActivity(ActivitySelectPhoto.class, toPicker).setup().get();
		click(picker, R.id.btn_album);
		// The gallery request started by the album button is answered with the file's Uri as data.
		shadowOf(picker).receiveResult(nextStarted(picker), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		back(a, toPicker, picker);
	}

	private static Bitmap picture(int w) {
		// The height is fixed at 20 and the fill is solid, so width alone distinguishes the
		// uploads.
		Bitmap bm = Bitmap.createBitmap(w, 20, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xFF3366CC);
		return bm;
	}

	private int width(String url) {
		// Only the length of server.url() is cut off, so the URL must start with it for the upload
		// key to be right.
		byte[] b = server.store.uploads.get(url.substring(server.url().length()));
		return BitmapFactory.decodeByteArray(b, 0, b.length).getWidth();
	}
}
