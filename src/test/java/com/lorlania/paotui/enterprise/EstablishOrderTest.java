/*
 * Tests the enterprise order form: the fare from the map address, the tip, coupon minimums, the
 * field checks before submission and the hand-off to balance and WeChat payment. Each test creates
 * an approved merchant, logs in and builds the form with the city the order screen would pass. The
 * submit button opens a pay dialog that Merchant.pay answers, and results are checked in the stub
 * server's order book and the user's balance.
 */
package com.lorlania.paotui.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.CouponActivity;
import com.lorlania.paotui.activity.EnterpriseOrderActivity;
import com.lorlania.paotui.activity.EstablishActivity2;
import com.lorlania.paotui.activity.NeworderdeailActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

import static com.lorlania.paotui.enterprise.Merchant.back;
import static com.lorlania.paotui.enterprise.Merchant.mapPick;
import static com.lorlania.paotui.enterprise.Merchant.pay;
import static com.lorlania.paotui.enterprise.Merchant.text;
import static com.lorlania.paotui.enterprise.EnterpriseHomeTest.rows;
import static com.lorlania.paotui.enterprise.EnterpriseHomeTest.status;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EstablishOrderTest extends AppTestBase {

	@Test
	public void createsAnOrderAndPaysFromTheBalance() {
		Store.User u = Merchant.approved(server, "13800000005", 23.02, 113.75);
		server.store.record(u, 100, "充值");
		// A 5 off coupon with no minimum, usable at any fare.
		server.orders.giveCoupon(u, 5, 0);
		Merchant.login(server, "13800000005");
		EstablishActivity2 a = open();
		mapPick(a, R.id.ed_shou_address);
		// The fare is computed after the picked address returns, so it is polled.
		waitFor("the fare", () -> price(a) > 0);
		double fare = price(a);
		click(a, R.id.qimg_jia);
		// Each tip tap adds 1, as the fare + 2 asserted below shows.
		click(a, R.id.qimg_jia);
		// a coupon whose minimum lies between the fare with the tip and the fare with the tip counted twice
		int full = (int) Math.floor(fare) + 4;
		server.orders.giveCoupon(u, 1, full);
		// Index 0 is the coupon just given with minimum full; index 1 is the earlier one without a
		// minimum.
		coupon(a, 0); // the newest comes first
		assertEquals("金额未满" + full + "元，不能使用该优惠卷", ShadowToast.getTextOfLatestToast());
		assertEquals(fare + 2, price(a), 0.001);
		coupon(a, 1);
		assertEquals(fare + 2 - 5, price(a), 0.001);
		type(a, R.id.ed_address_details, "3栋201");
		type(a, R.id.ed_payment_for_goods, "20");
		type(a, R.id.ed_phone, "13900000001");
		click(a, R.id.rb_payed);
		click(a, R.id.tv_right_text);
		pay(R.id.cb_yuer);
		waitFor("the payment", a::isFinishing);
		assertEquals(NeworderdeailActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		Map<String, String> o = server.orders.orders.values().iterator().next();
		assertEquals("1", o.get("state"));
		assertEquals(fare + 2 - 5, Double.parseDouble(o.get("pay_price")), 0.001);
		// The balance loses only the paid price fare + 2 - 5, not the goods payment of 20: with a
		// fare of 8.5, 100 - 5.5 leaves 94.5.
		assertEquals(100 - fare + 3, u.money, 0.001);
		assertEquals("1", o.get("goods_state"));
		// Built without extras, the home screen lists the logged-in merchant's orders.
		EnterpriseOrderActivity home = Robolectric.buildActivity(EnterpriseOrderActivity.class).setup().get();
		ListView orders = ((PullToRefreshListView) home.findViewById(R.id.mylist)).getRefreshableView();
		waitFor("the new order in the list", () -> rows(orders) == 1 && status(orders, 0).equals("待接单"));
	}

	@Test
	public void checksTheRowAndHandsAWeChatPaymentOver() {
		Merchant.approved(server, "13800000006", 23.02, 113.75);
		Merchant.login(server, "13800000006");
		// an earlier goods-price payment by Alipay left "rows remain" set
		PreferenceUtil.setStringValue(app(), "fabu", "1");
		EstablishActivity2 a = open();
		// In fetch mode the pickup address is checked first, in delivery mode the delivery
		// address.
		click(a, R.id.bangqu);
		click(a, R.id.tv_right_text);
		assertEquals("请填写取货地址!", ShadowToast.getTextOfLatestToast());
		click(a, R.id.bangsong);
		click(a, R.id.tv_right_text);
		assertEquals("请填写收货地址!", ShadowToast.getTextOfLatestToast());
		// what the map picker fills in
		click(a, R.id.ed_shou_address);
		// The map picker's answer is given directly with these extras, without building
		// NewAddressActivity.
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().putExtra("name", "万达广场")
				.putExtra("detailed_address", "东莞市南城区").putExtra("ceng", "").putExtra("lat", "23.03")
				.putExtra("lng", "113.76"));
		waitFor("the fare", () -> price(a) > 0);
		// Pairs of expected toast and value to type, in the order the form checks them; each pass
		// submits, reads the complaint and fills ids[i].
		String[] fields = { "请填写详细地址!", "3栋201", "请填写货款!", "0", "请填写收货人电话!", "13900000001" };
		int[] ids = { R.id.ed_address_details, R.id.ed_payment_for_goods, R.id.ed_phone };
		for (int i = 0; i < 3; i++) {
			click(a, R.id.tv_right_text);
			assertEquals(fields[2 * i], ShadowToast.getTextOfLatestToast());
			type(a, ids[i], fields[2 * i + 1]);
		}
		click(a, R.id.tv_right_text);
		pay(R.id.cb_weixin);
		// The form records the WeChat request in a preference; no payment result is delivered in
		// this test, so the order below stays at state "0".
		waitFor("the WeChat request", () -> "3".equals(PreferenceUtil.getStringValue(a, "con_wx")));
		Map<String, String> o = server.orders.orders.values().iterator().next();
		assertEquals("0", o.get("state"));
		// The rows are cleared and fabu reset while the payment is still pending.
		assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.ll_add_item)).getChildCount());
		// no rows remain: WXPayEntryActivity closes the form once WeChat reports the payment
		assertEquals("", PreferenceUtil.getStringValue(a, "fabu"));
		// the emptied form still switches between fetching and delivering
		click(a, R.id.bangqu);
		assertEquals(a.getResources().getColor(R.color.orange),
				((android.graphics.drawable.ColorDrawable) a.findViewById(R.id.view2).getBackground()).getColor());
	}

	/** Picks the coupon at that place of the list from the row's 优惠券 and hands it back. */
	private static void coupon(EstablishActivity2 a, int i) {
		click(a, R.id.q_youhuires);
		Intent toCoupons = nextStarted(a);
		Activity coupons = Robolectric.buildActivity(CouponActivity.class, toCoupons).setup().get();
		ListView list = coupons.findViewById(R.id.mylist);
		// Waits for exactly two coupons, the number createsAnOrderAndPaysFromTheBalance gives
		// before calling this.
		waitFor("the coupons", () -> list.getAdapter().getCount() == 2);
		// Picking an item sets the coupon screen's result, which back() delivers to the form.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		back(a, toCoupons, coupons);
	}

	private static EstablishActivity2 open() {
		// EnterpriseOrderActivity's 创建订单 (btn_denglu) passes the located city
		return Robolectric.buildActivity(EstablishActivity2.class,
				new Intent(app(), EstablishActivity2.class).putExtra("city", "东莞市")).setup().get();
	}

	private static double price(Activity a) {
		// tv_price must hold a plain number or parsing throws.
		return Double.parseDouble(text(a, R.id.tv_price));
	}
}
