/*
 * Checks the coupon picker and the coupon web page. The picker lists only the logged-in user's
 * unused coupons, ten per page, newest first, and hands the chosen one back as its result. The web
 * page is loaded with the user's token; the test answers its JavaScript alert and reads the HTML
 * the server serves for that token.
 */
package com.lorlania.paotui.wallet;

import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.CouponActivity;
import com.lorlania.paotui.activity.CouponlingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponTest extends WalletTestBase {

	@Test
	public void listsTheUnusedCouponsPageByPageAndReturnsThePickedOne() {
		Store.User u = loggedIn();
		// Given first, so with newest first it is the 11th coupon and appears only on the second
		// page.
		Map<String, String> big = server.orders.giveCoupon(u, 10, 30);
		for (int i = 0; i < 10; i++) server.orders.giveCoupon(u, 5, 0);
		// State "2" keeps this coupon out of the picker, leaving 1 + 10 = 11 coupons.
		server.orders.giveCoupon(u, 8, 0).put("state", "2");
		CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = a.findViewById(R.id.mylist);
		waitFor("the first page", () -> list.getAdapter().getCount() == 10);
		// A minimum of 0 is shown as "通用劵"; a minimum of 30 is shown as "满30元可用" (see row 10).
		assertEquals("¥5", row(list, 0, R.id.tv_price));
		assertEquals("通用劵", row(list, 0, R.id.tv_full));
		// This line compares with big's dates, so it passes only while every coupon given here has
		// the same validity dates.
		assertEquals("有效期：" + big.get("start_time") + " 至 " + big.get("end_time"), row(list, 0, R.id.tv_time));

		pull(a.findViewById(R.id.sc_youhui), true);
		waitFor("the second page", () -> list.getAdapter().getCount() == 11);
		assertEquals("¥10", row(list, 10, R.id.tv_price));
		assertEquals("满30元可用", row(list, 10, R.id.tv_full));
		// Clicking row 10 picks big: the screen finishes with result code 273 and returns its
		// price, minimum and id as strings.
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		assertTrue(a.isFinishing());
		assertEquals(273, shadowOf(a).getResultCode());
		Intent picked = shadowOf(a).getResultIntent();
		assertEquals("10", picked.getStringExtra("price"));
		assertEquals("30", picked.getStringExtra("full"));
		assertEquals(big.get("id"), picked.getStringExtra("id"));
	}

	@Test
	public void opensTheUsersCouponPage() throws Exception {
		Store.User u = loggedIn();
		server.orders.giveCoupon(u, 5, 0);
		server.orders.giveCoupon(u, 10, 30).put("state", "2");
		// Another user's coupon, which must not appear on this user's page.
		server.orders.giveCoupon(server.store.newUser("13800000002"), 7, 0);
		String url = server.interfaceUrl() + "View/couppond?token=" + u.token;
		CouponlingActivity a = Robolectric.buildActivity(CouponlingActivity.class,
				new Intent(app(), CouponlingActivity.class).putExtra("url", url)).setup().get();
		WebView web = a.findViewById(R.id.web_show_url_cou);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the page alerts a text: the alert is confirmed and the screen stays
		JsResult alert = new JsResult(done -> { });
		// onJsAlert returning true means the client handled the alert; it confirms the alert, and
		// the activity keeps running.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "兑换成功", alert));
		assertTrue(alert.getResult());
		assertFalse(a.isFinishing());
		String html = fetch(url);
		assertTrue(html.contains("5元 通用劵"));
		assertTrue(html.contains("10元 满30元可用"));
		// The used coupon is still listed, marked 已使用; the other user's 7元 coupon is not.
		assertTrue(html.contains("已使用"));
		assertFalse(html.contains("7元"));
	}
}
