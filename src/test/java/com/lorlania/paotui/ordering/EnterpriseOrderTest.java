/*
 * Covers the enterprise ordering screens, each opened through the enterprise helper after the
 * stored user's type is set to "3". The first test buys from the balance, confirms and pays, then
 * waits on PublishActivity. It checks that PublishActivity and PublishActivity2 both mark the
 * receive point, has the stub server accept the order, and follows the taken-order dialog to the
 * details screen. The second test stops the location client before the form starts, so submitting
 * is refused. The third sends goods and switches coupons on the confirm screen. It pays by Alipay
 * and reads the order string from the stub server.
 */
package com.lorlania.paotui.ordering;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.ConfirmOrderActivity;
import com.lorlania.paotui.activity.DetailsActivity;
import com.lorlania.paotui.activity.EnterpriseOrderActivity;
import com.lorlania.paotui.activity.PublishActivity;
import com.lorlania.paotui.activity.PublishActivity2;
import com.lorlania.paotui.activity.ReleaseOrderActivity;
import com.lorlania.paotui.activity.SendActivity;
import com.lorlania.paotui.until.LocationFaceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnterpriseOrderTest extends OrderingTest {

	/**
	 * The stored user's type is changed before the screen fetches the profile; the wait ends when
	 * the nickname appears, so later steps see a loaded profile.
	 */
	private EnterpriseOrderActivity enterprise(Store.User u) {
		u.type = "3";
		EnterpriseOrderActivity e = open(EnterpriseOrderActivity.class,
				new Intent().putExtra("type", "3").putExtra("couponnum", "0").putExtra("state", "2"));
		waitFor("the profile", () -> u.nick.equals(text(e, R.id.tv_name)));
		return e;
	}

	/** A user without coupons: the quoted fare is the total. */
	@Test
	public void buysAndPaysFromBalanceThenSeesTheRunner() throws Exception {
		Store.User u = login("13800000004", 50);
		EnterpriseOrderActivity e = enterprise(u);
		click(e, R.id.tv_buy);
		ReleaseOrderActivity form = open(ReleaseOrderActivity.class, nextStarted(e));
		// The form loads three defaults before use: price bracket 50元以下, fare 8.00 and category
		// 食品小吃.
		waitFor("the goods lists", () -> "50元以下".equals(text(form, R.id.tv_money)) && "8.00".equals(text(form, R.id.tv_price))
				&& "食品小吃".equals(text(form, R.id.tv_dangao)));

		click(form, R.id.rl_shouhuo);
		Intent picker = nextStarted(form);
		// The address picker is handed the user's nickname as its name extra.
		assertEquals(u.nick, picker.getStringExtra("name"));
		shadowOf(form).receiveResult(picker, -1,
				mapPick("万江汽车站", "万江街道万江路101号", "3楼", "李四", "13900000000", 23.045, 113.727));
		settle();
		click(form, R.id.rl_fahuo);
		shadowOf(form).receiveResult(nextStarted(form), -1, mapPick("鸿福广场", "南城街道鸿福路88号", "", "", "", 23.0215, 113.7530));
		// The fare 10.00 shows only once both the receive and the send address are set.
		waitFor("the fare", () -> "10.00".equals(text(form, R.id.tv_price)));
		click(form, R.id.tv_weight);
		Dialog goods = ShadowDialog.getLatestDialog();
		goods.findViewById(R.id.img_jia).performClick();
		// One tap on plus and then agree; the wait below, and the stored weight of 6, show this
		// gives 6 kg and a fare of 11.00.
		goods.findViewById(R.id.tv_agree).performClick();
		assertEquals("食品小吃", text(form, R.id.tv_dangao));
		assertEquals("50元以下", text(form, R.id.tv_money));
		waitFor("the fare for 6 kg", () -> "11.00".equals(text(form, R.id.tv_price)));

		// btn_cancel submits this form and opens ConfirmOrderActivity.
		click(form, R.id.btn_cancel);
		ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, nextStarted(form));
		waitFor("the total", () -> "11.00".equals(text(confirm, R.id.tv_xiaofei)));
		click(confirm, R.id.rl_pay);
		pay(R.id.cb_yuer);
		// On the confirm screen btn_cancel places the order; the screen then finishes and starts
		// the waiting screen.
		click(confirm, R.id.btn_cancel);
		waitFor("the radar", confirm::isFinishing);
		Map<String, String> o = server.orders.orders.values().iterator().next();
		assertEquals("11.00", o.get("pay_price"));
		assertEquals("2", o.get("category_type"));
		assertEquals("6", o.get("weight"));
		assertEquals("李四", o.get("receipt_name"));
		// Paid from the balance: 50 - 11 = 39.
		assertEquals(39, u.money, 0.001);

		PublishActivity radar = open(PublishActivity.class, nextStarted(confirm));
		// Main-looper time is advanced by 300 ms before the markers are read.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Each waiting screen marks the receive point once a location fix arrives (PublishActivity2 is the older one).
		List<Marker> marks = markers(radar);
		// Exactly one marker, placed at the coordinates of the receive pick.
		assertEquals(1, marks.size());
		assertEquals(23.045, marks.get(0).getPosition().latitude, 1e-9);
		assertEquals(113.727, marks.get(0).getPosition().longitude, 1e-9);
		ActivityController<PublishActivity2> older = Robolectric.buildActivity(PublishActivity2.class,
				new Intent(radar.getIntent()).setClass(radar, PublishActivity2.class)).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(marks.get(0).getPosition().latitude, markers(older.get()).get(0).getPosition().latitude, 0);
		assertEquals(marks.get(0).getPosition().longitude, markers(older.get()).get(0).getPosition().longitude, 0);
		// Destroyed once its marker has been compared.
		older.destroy();
		waitFor("the first look", () -> "正在等待跑男接单".equals(ShadowToast.getTextOfLatestToast()));
		// The stub server marks the order as taken by the runner with this phone and position.
		server.orders.accept(o.get("id"), "13700000000", 23.03, 113.75);
		// Main-looper time is moved on by 3 seconds so the screen's pending work can see the taken
		// order.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		waitFor("the taken order", () -> ShadowDialog.getLatestDialog().findViewById(R.id.fb_dismiss) != null);
		// Dismissing the taken-order dialog opens DetailsActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.fb_dismiss).performClick();
		DetailsActivity details = open(DetailsActivity.class, nextStarted(radar));
		assertEquals(o.get("order_number"), text(details, R.id.tv_bianhao));
		// Here address and floor are joined with no space.
		assertEquals("万江汽车站3楼", text(details, R.id.tv_shou_adress));
		click(details, R.id.btn_lianxi);
		// The contact button shows a dialog holding the runner's phone.
		assertEquals("13700000000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
	}

	/** No location fix yet (slow, or refused) and nothing to buy from: the form asks to reload the map. */
	@Test
	public void buysNearbyBeforeAnyLocationFix() {
		Store.User u = login("13800000006", 0);
		EnterpriseOrderActivity e = enterprise(u);
		click(e, R.id.tv_buy);
		// Only create() runs at this point, so the singleton's location client can be stopped
		// before start and resume.
		ActivityController<ReleaseOrderActivity> c = Robolectric.buildActivity(ReleaseOrderActivity.class, nextStarted(e)).create();
		LocationFaceUtil.getInstance().mLocationClient.stop();
		ReleaseOrderActivity form = c.start().postCreate(null).resume().visible().get();
		waitFor("the goods lists", () -> "50元以下".equals(text(form, R.id.tv_money)) && "食品小吃".equals(text(form, R.id.tv_dangao)));
		click(form, R.id.rl_shouhuo);
		shadowOf(form).receiveResult(nextStarted(form), -1,
				mapPick("万江汽车站", "万江街道万江路101号", "3楼", "李四", "13900000000", 23.045, 113.727));
		// With no location fix, the fare is 8.00 after the receiver pick alone.
		waitFor("the fare", () -> "8.00".equals(text(form, R.id.tv_price)));
		click(form, R.id.btn_cancel);
		assertEquals("请退出重新刷新地图!", ShadowToast.getTextOfLatestToast());
		// Submitting is refused with a toast, and the form stays open.
		assertFalse(form.isFinishing());
	}

	@Test
	public void sendsWithAPickedCouponAndPaysByAlipayUpToTheSdk() throws Exception {
		Store.User u = login("13800000005", 0);
		Map<String, String> any = server.orders.giveCoupon(u, 3, 0);
		any.put("price", "2.5");
		// Three coupons in picker order: item 0 is the 30 one, and item 2 is the 2.5 one created
		// first.
		server.orders.giveCoupon(u, 5, 8);
		server.orders.giveCoupon(u, 4, 30);
		EnterpriseOrderActivity e = enterprise(u);
		click(e, R.id.tv_ride);
		SendActivity form = open(SendActivity.class, nextStarted(e));
		waitFor("the goods lists", () -> "50元以下".equals(text(form, R.id.tv_money)) && !text(form, R.id.tv_fahuo).isEmpty());
		settle();
		click(form, R.id.rl_fahuo);
		// The send picker gets the nickname too; no result is delivered, so the prefilled sender
		// stays.
		assertEquals(u.nick, nextStarted(form).getStringExtra("name"));
		click(form, R.id.rl_shouhuo);
		shadowOf(form).receiveResult(nextStarted(form), -1,
				mapPick("万江汽车站", "万江街道万江路101号", "3楼", "李四", "13900000000", 23.045, 113.727));
		waitFor("the fare", () -> "10.00".equals(text(form, R.id.tv_price)));
		click(form, R.id.tv_dangao);
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_pinglei);
		// Item 4's view is built through the adapter and its check view is clicked; agree then
		// sets the category to 文件.
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.jindu_shaixuan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
		assertEquals("文件", text(form, R.id.tv_dangao));

		click(form, R.id.btn_cancel);
		ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, nextStarted(form));
		// The 10.00 fare comes to the confirm screen already reduced to 5.0.
		waitFor("the coupon", () -> "5.0".equals(text(confirm, R.id.tv_xiaofei)));
		click(confirm, R.id.img_jia);
		assertEquals("6.0", text(confirm, R.id.tv_xiaofei));
		click(confirm, R.id.rl_youhui);
		pickCoupon(confirm, 0);
		assertEquals("金额未满30元，不能使用该优惠卷", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择", text(confirm, R.id.tv_youhui));
		// Once the coupon is refused, no coupon applies: 10 + 1 yuan extra = 11.0.
		assertEquals("11.0", text(confirm, R.id.tv_xiaofei));
		click(confirm, R.id.img_jian);
		assertEquals("10.0", text(confirm, R.id.tv_xiaofei));
		click(confirm, R.id.img_jia);
		click(confirm, R.id.rl_youhui);
		pickCoupon(confirm, 2);
		// 11.0 - 2.5 = 8.5.
		assertEquals("8.5", text(confirm, R.id.tv_xiaofei));
		// an emptied extra amount leaves the total, then a typed one is added again
		type(confirm, R.id.ed_number, "");
		// 10.0 - 2.5 = 7.5.
		assertEquals("7.5", text(confirm, R.id.tv_xiaofei));
		type(confirm, R.id.ed_number, "1");
		assertEquals("8.5", text(confirm, R.id.tv_xiaofei));
		click(confirm, R.id.btn_cancel);
		assertEquals("请输入货款", ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.ed_huokuan, "20");
		// The goods_state of 3 stored below follows this button, where the deliver form's
		// btn_yifu_n gave 1.
		click(confirm, R.id.btn_bushou);
		click(confirm, R.id.rl_pay);
		pay(R.id.cb_zhifubao);
		assertEquals("支付宝支付", text(confirm, R.id.tv_pay));

		// AliPay would run the real PayTask.payV2 as soon as the app gets the order string: the app is let
		// run up to the request, and the answer is read from the server instead.
		synchronized (server.store) {
			// The click that places the order runs while this thread holds the monitor of
			// server.store.
			click(confirm, R.id.btn_cancel);
		}
		// Checked outside the lock until the stub server has stored the order.
		poll("the order", () -> !server.orders.orders.isEmpty());
		synchronized (server.store) {
			waitFor("the order created", () -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		Map<String, String> o = server.orders.orders.values().iterator().next();
		poll("the Alipay order string", () -> server.orders.aliPayOrders.containsKey(o.get("order_number")));
		// The stub server keeps each Alipay order string by order number; it carries the 8.50
		// total.
		assertTrue(server.orders.aliPayOrders.get(o.get("order_number")).contains("\"total_amount\":\"8.50\""));
		assertEquals("0", o.get("state"));
		assertEquals(any.get("id"), o.get("coupon"));
		assertEquals("2", o.get("type"));
		assertEquals("文件", o.get("category"));
		assertEquals("1", o.get("category_type"));
		assertEquals("20", o.get("goods_money"));
		assertEquals("1.00", o.get("small_price"));
		assertEquals("3", o.get("goods_state"));
	}
}
