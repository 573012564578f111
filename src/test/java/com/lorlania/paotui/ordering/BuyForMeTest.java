/*
 * Drives the buy-for-me flow end to end against the stub server, and checks the fare the form
 * shows after each step. A user with a balance of 50 and two coupons starts an order from the home
 * screen and picks a send address. The user then raises the tip, switches coupons, opens the fare
 * details and valuation-rule pages, and pays from the balance. After payment the test reads the
 * single order the stub server stored, the coupon's state and the user's money. The helpers it
 * calls (login, open, click, pickCoupon, pay and others) are inherited from OrderingTest.
 */
package com.lorlania.paotui.ordering;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.mapapi.map.TextureMapView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.HomeDrawActivity;
import com.lorlania.paotui.activity.NewAddressActivity;
import com.lorlania.paotui.activity.NeworderdeailActivity;
import com.lorlania.paotui.activity.NeworderfabuActivity;
import com.lorlania.paotui.activity.PriceActivity;
import com.lorlania.paotui.activity.ValuationActivity;

import org.junit.Test;

import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyForMeTest extends OrderingTest {

	@Test
	public void buysWithTipAndCouponPaidFromBalance() throws Exception {
		Store.User u = login("13800000002", 50);
		// The map returned is the stub server's own coupon record: its price is set to 2.5 here,
		// and its state is read back after payment.
		Map<String, String> coupon = server.orders.giveCoupon(u, 3, 0);
		coupon.put("price", "2.5");
		// In the coupon picker this coupon is item 0 and the 2.5 coupon is item 1.
		server.orders.giveCoupon(u, 4, 30);
		HomeDrawActivity home = open(HomeDrawActivity.class, new Intent());
		waitFor("the profile", () -> "50.00".equals(text(home, R.id.tv_money)));
		click(home, R.id.tv_buy);
		NeworderfabuActivity fabu = open(NeworderfabuActivity.class, nextStarted(home));
		waitFor("the base fare", () -> "8.00".equals(text(fabu, R.id.pricetxts)));
		// Before any pick, the receiver is already filled with the located place and the user's
		// phone.
		assertEquals("鸿福广场\n13800000002", text(fabu, R.id.ishouhuotxt));

		type(fabu, R.id.xf_number, ""); // the tip field emptied before the fare comes
		click(fabu, R.id.c_fahuores);
		Intent picker = nextStarted(fabu);
		assertEquals(NewAddressActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals("1", picker.getStringExtra("type"));
		// The result code -1 is Activity.RESULT_OK, delivered through Robolectric as if the map
		// picker had answered.
		shadowOf(fabu).receiveResult(picker, -1, mapPick("万江汽车站", "万江街道万江路101号", "", "", "", 23.045, 113.727));
		// Once the route is known the fare goes from 8.00 to 10.0, and from then on it has one
		// decimal.
		waitFor("the fare", () -> "10.0".equals(text(fabu, R.id.pricetxts)));
		click(fabu, R.id.img_jia);
		assertEquals("0", text(fabu, R.id.xf_number));
		click(fabu, R.id.img_jia);
		// The first tap only refills the emptied tip with 0; the second adds 1 yuan: 10.0 + 1 =
		// 11.0, stored later as small_price 1.00.
		assertEquals("11.0", text(fabu, R.id.pricetxts));

		click(fabu, R.id.c_youhuires);
		pickCoupon(fabu, 1);
		assertEquals("2.5元代金卷", text(fabu, R.id.iyouhuitxt));
		// 11.0 - 2.5 = 8.5.
		assertEquals("8.5", text(fabu, R.id.pricetxts));
		click(fabu, R.id.c_youhuires);
		pickCoupon(fabu, 0); // for orders of 30 yuan or more: refused, and the first one's discount goes too
		assertEquals("请选择", text(fabu, R.id.iyouhuitxt));
		assertEquals("11.0", text(fabu, R.id.pricetxts));
		click(fabu, R.id.c_youhuires);
		pickCoupon(fabu, 1);
		assertEquals("8.5", text(fabu, R.id.pricetxts));

		click(fabu, R.id.mingxifeiy);
		PriceActivity price = open(PriceActivity.class, nextStarted(fabu));
		assertEquals("8.5", text(price, R.id.tv_price));
		assertEquals("3.72公里", text(price, R.id.tv_lichen));
		// The zoom is compared exactly, with a delta of 0.
		assertEquals(16f, ((TextureMapView) price.findViewById(R.id.bmapView)).getMap().getMapStatus().zoom, 0); // the route
		click(fabu, R.id.tv_right_mingxi);
		ValuationActivity rules = open(ValuationActivity.class, nextStarted(fabu));
		String url = shadowOf((WebView) rules.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals(server.interfaceUrl() + "View/Valuationrule?token=" + u.token, url);
		// fetch loads the page from the stub server, so its body can be checked for the rules
		// heading.
		assertTrue(fetch(url).contains("计价规则"));

		click(fabu, R.id.btn_queren);
		pay(R.id.cb_yuer);
		waitFor("the order details", fabu::isFinishing);
		Intent details = nextStarted(fabu);
		assertEquals(NeworderdeailActivity.class.getName(), details.getComponent().getClassName());
		// Only one order is created in this test, so the first stored value is that order.
		Map<String, String> o = server.orders.orders.values().iterator().next();
		assertEquals(o.get("order_number"), details.getStringExtra("order_number"));
		assertEquals("万江汽车站", o.get("send_address"));
		assertEquals("鸿福广场", o.get("receipt_address"));
		assertEquals("1", o.get("state"));
		assertEquals("8.50", o.get("pay_price"));
		assertEquals("1.00", o.get("small_price"));
		assertEquals("2", coupon.get("state"));
		// Paid from the balance: 50 - 8.5 = 41.5.
		assertEquals(41.5, u.money, 0.001);
		ListView timeline = open(NeworderdeailActivity.class, details).findViewById(R.id.stauslist);
		waitFor("the order's timeline", () -> timeline.getAdapter() != null && timeline.getAdapter().getCount() == 2);
	}
}
