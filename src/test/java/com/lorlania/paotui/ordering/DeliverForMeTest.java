/*
 * Drives the deliver-for-me form: the receiver is picked with a floor and a contact, and goods
 * money of 20 is entered. Insurance is then turned on, a tip is added, coupons are switched and
 * the insurance explanation page is opened before paying by WeChat. Because WeChat is absent under
 * test, the run stops once the app has written its payment request into preferences. The test then
 * checks the unpaid order the stub server stored, field by field.
 */
package com.lorlania.paotui.ordering;

import android.content.Intent;
import android.webkit.WebView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.HomeDrawActivity;
import com.lorlania.paotui.activity.NeworderbsongActvity;
import com.lorlania.paotui.activity.weburlView;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Test;

import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeliverForMeTest extends OrderingTest {

	@Test
	public void sendsInsuredGoodsAndPaysByWeChatUpToTheSdk() throws Exception {
		Store.User u = login("13800000003", 0);
		// The server's coupon record is returned; its price becomes 2.5, and the order later
		// refers to it by its id.
		Map<String, String> coupon = server.orders.giveCoupon(u, 3, 10);
		coupon.put("price", "2.5");
		server.orders.giveCoupon(u, 4, 30);
		HomeDrawActivity home = open(HomeDrawActivity.class, new Intent());
		waitFor("the profile", () -> "0.00".equals(text(home, R.id.tv_money)));
		click(home, R.id.tv_ride);
		NeworderbsongActvity form = open(NeworderbsongActvity.class, nextStarted(home));
		waitFor("the base fare", () -> "8.00".equals(text(form, R.id.pricetxts)));
		assertEquals("鸿福广场\n13800000003", text(form, R.id.ifahuotxt));

		click(form, R.id.c_shouhuores);
		Intent picker = nextStarted(form);
		// The receive-address picker is started with type "4", where the buy form's send picker
		// uses "1".
		assertEquals("4", picker.getStringExtra("type"));
		shadowOf(form).receiveResult(picker, -1,
				mapPick("万江汽车站", "万江街道万江路101号", "3楼", "李四", "13900000000", 23.045, 113.727));
		waitFor("the fare", () -> "10.0".equals(text(form, R.id.pricetxts)));
		// The receiver line joins address and floor with a space, then the contact phone on a new
		// line.
		assertEquals("万江汽车站 3楼\n13900000000", text(form, R.id.ishouhuotxt));
		type(form, R.id.ed_huokuan, "20");
		click(form, R.id.btn_yifu_n);
		click(form, R.id.btn_baojia);
		// With goods money 20 set and insurance on, the fare rises from 10.0 to 13.0; the stored
		// order later shows insured 3.00 and goods_state 1.
		assertEquals("13.0", text(form, R.id.pricetxts));
		click(form, R.id.img_jia);
		assertEquals("14.0", text(form, R.id.pricetxts));
		click(form, R.id.c_youhuires);
		pickCoupon(form, 1);
		// 14.0 - 2.5 = 11.5.
		assertEquals("11.5", text(form, R.id.pricetxts));
		click(form, R.id.c_youhuires);
		pickCoupon(form, 0); // for orders of 30 yuan or more: refused, and the first one's discount goes too
		assertEquals("请选择", text(form, R.id.iyouhuitxt));
		assertEquals("14.0", text(form, R.id.pricetxts));
		type(form, R.id.xf_number, "");
		click(form, R.id.c_youhuires);
		pickCoupon(form, 1);
		// With the tip field emptied, the tip no longer counts: 13.0 - 2.5 = 10.5.
		assertEquals("10.5", text(form, R.id.pricetxts));
		click(form, R.id.img_jia);
		click(form, R.id.img_jia);
		// Two taps add only 1 yuan, as on the buy form where the first tap just refills 0: 10.5 +
		// 1 = 11.5.
		assertEquals("11.5", text(form, R.id.pricetxts));

		click(form, R.id.baojia_views);
		weburlView page = open(weburlView.class, nextStarted(form));
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		// This expected URL has a slash before View, appended to interfaceUrl with the user's
		// token.
		assertEquals(server.interfaceUrl() + "/View/baojiaview?token=" + u.token, url);
		assertTrue(fetch(url).contains("保价说明"));

		click(form, R.id.btn_queren);
		pay(R.id.cb_weixin);
		// The app writes "5" under con_wx in preferences, and the test waits for that as the sign
		// the request was made.
		waitFor("the WeChat request", () -> "5".equals(PreferenceUtil.getStringValue(form, "con_wx")));
		Map<String, String> o = server.orders.orders.values().iterator().next();
		assertEquals(o.get("order_number"), PreferenceUtil.getStringValue(form, "fabu_order_number"));
		// The order number and the value "bs" under falei are also kept in preferences.
		assertEquals("bs", PreferenceUtil.getStringValue(form, "falei"));
		// WeChat is not installed here: nothing is paid and the form stays
		assertEquals("0", o.get("state"));
		assertFalse(form.isFinishing());
		assertEquals("微信支付", text(form, R.id.paytypetxt));
		assertEquals("2", o.get("type"));
		assertEquals("11.50", o.get("pay_price"));
		assertEquals(coupon.get("id"), o.get("coupon"));
		assertEquals("3.00", o.get("insured"));
		assertEquals("20", o.get("goods_money"));
		assertEquals("1", o.get("goods_state"));
		assertEquals("李四", o.get("receipt_name"));
		assertEquals("3楼", o.get("receipt_floor"));
		assertEquals("鸿福广场", o.get("send_address"));
	}
}
