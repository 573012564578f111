/*
 * Checks the ordering forms' own validation toasts and the totals they show. Most cases end before
 * payment; in the deliver case the stub server refuses a short balance. Forms are opened directly
 * with the user's phone and name (from), or reached through the coupon list. Address picks arrive
 * either as map picks or as savedPick intents that mimic the saved-address picker. tapGoods clicks
 * an item in a grid of the latest dialog.
 */
package com.lorlania.paotui.ordering;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.CouponActivity;
import com.lorlania.paotui.activity.HomeDrawActivity;
import com.lorlania.paotui.activity.NeworderbsongActvity;
import com.lorlania.paotui.activity.NeworderfabuActivity;
import com.lorlania.paotui.activity.ReleaseOrderActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The forms' own checks and the totals they show. */
public class FormChecksTest extends OrderingTest {

	/** What the saved-address picker (NewmyaddressActivity) hands back. */
	private static Intent savedPick(String address, String detail, String floor, double lat, double lng) {
		// Latitude and longitude go in as strings, so 23.045 becomes "23.045"; the name and phone
		// are always 王五 and 13900000001.
		return new Intent().putExtra("address", address).putExtra("detailed_address", detail).putExtra("receipt_floor", floor)
				.putExtra("name", "王五").putExtra("phone", "13900000001").putExtra("lat", "" + lat).putExtra("lng", "" + lng);
	}

	private static Intent from(Store.User u) {
		return new Intent().putExtra("phone", u.phone).putExtra("name", u.nick);
	}

	@Test
	public void buyFormAsksForEachAddressAndPricesTheNight() {
		Store.User u = login("13800000006", 0);
		server.orders.giveCoupon(u, 5, 30);
		// The server's clock is fixed at 15:00 UTC, which is 23:00 in Shanghai time, so the fares
		// below are the night ones.
		server.orders.clock = Clock.fixed(Instant.parse("2024-06-03T15:00:00Z"), ZoneId.of("Asia/Shanghai"));
		PreferenceUtil.setStringValue(app(), "city", "东莞市"); // another city chosen: no located receiver
		PreferenceUtil.setStringValue(app(), "selectcity", "广州市");
		NeworderfabuActivity form = open(NeworderfabuActivity.class, from(u));
		waitFor("the base fare", () -> "8.00".equals(text(form, R.id.pricetxts)));
		click(form, R.id.btn_queren);
		// Submitting with no send address is refused first.
		assertEquals("请选择发货地址!", ShadowToast.getTextOfLatestToast());

		click(form, R.id.btn_changyongone);
		shadowOf(form).receiveResult(nextStarted(form), -1, savedPick("万江汽车站", "万江街道万江路101号", "", 23.045, 113.727));
		// The saved-address button one fills the send address; the fare goes from 8.00 to 16.0.
		waitFor("the night fare", () -> "16.0".equals(text(form, R.id.pricetxts)));
		click(form, R.id.btn_queren);
		assertEquals("请选择收货地址!", ShadowToast.getTextOfLatestToast());

		click(form, R.id.c_shouhuores);
		shadowOf(form).receiveResult(nextStarted(form), -1,
				mapPick("鸿福广场", "南城街道鸿福路88号", "5楼", "王五", "13900000001", 23.0215, 113.7530));
		// With both addresses the night fare is 18.0.
		waitFor("the night fare", () -> "18.0".equals(text(form, R.id.pricetxts)));
		click(form, R.id.c_shouhuores);
		// Reopening the receiver picker passes the current detailed address as addressname.
		assertEquals("南城街道鸿福路88号", nextStarted(form).getStringExtra("addressname"));

		click(form, R.id.c_youhuires);
		pickCoupon(form, 0);
		assertEquals("金额未满30元，不能使用该优惠卷", ShadowToast.getTextOfLatestToast());
		// The coupon with a threshold of 30 is refused at 18.0, and the fare stays the same.
		assertEquals("18.0", text(form, R.id.pricetxts));
	}

	@Test
	public void deliverFormAsksForReceiverAndGoodsMoneyAndTheServerRefusesAShortBalance() {
		// A balance of 5, below the 10.0 fare.
		Store.User u = login("13800000007", 5);
		NeworderbsongActvity form = open(NeworderbsongActvity.class, from(u));
		waitFor("the located sender", () -> text(form, R.id.ifahuotxt).startsWith("鸿福广场"));
		click(form, R.id.btn_queren);
		assertEquals("请选择收货地址!", ShadowToast.getTextOfLatestToast());

		// The saved-address button two fills the receiver, floor included.
		click(form, R.id.btn_changyongtwo);
		shadowOf(form).receiveResult(nextStarted(form), -1, savedPick("万江汽车站", "万江街道万江路101号", "2楼", 23.045, 113.727));
		waitFor("the fare", () -> "10.0".equals(text(form, R.id.pricetxts)));
		assertEquals("万江汽车站 2楼\n13900000001", text(form, R.id.ishouhuotxt));
		click(form, R.id.c_shouhuores);
		assertEquals("万江街道万江路101号", nextStarted(form).getStringExtra("addressname"));

		click(form, R.id.btn_queren);
		pay(R.id.cb_yuer);
		// Paying without goods money is refused before any order is sent.
		assertEquals("请输入货款", ShadowToast.getTextOfLatestToast());
		type(form, R.id.ed_huokuan, "30");
		click(form, R.id.btn_queren);
		pay(R.id.cb_yuer);
		// The order is created, but the server refuses the balance payment: state stays 0 and the
		// balance stays 5.
		waitFor("the refusal", () -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> o = server.orders.orders.values().iterator().next();
		assertEquals("0", o.get("state"));
		assertEquals("2楼", o.get("receipt_floor"));
		assertEquals(5, u.money, 0.001);
	}

	@Test
	public void enterpriseFormFromTheCouponImageAsksForGoodsCategoryAndPrice() {
		Store.User u = login("13800000008", 0);
		server.orders.giveCoupon(u, 3, 0);
		// With couponnum 2 the home screen shows a dialog, and its image opens the coupon list.
		HomeDrawActivity home = open(HomeDrawActivity.class, new Intent().putExtra("couponnum", "2"));
		waitFor("the profile", () -> u.phone.equals(PreferenceUtil.getStringValue(home, "phone")));
		ShadowDialog.getLatestDialog().findViewById(R.id.img_tu).performClick();
		CouponActivity coupons = open(CouponActivity.class, nextStarted(home));
		ListView list = coupons.findViewById(R.id.mylist);
		waitFor("the coupons", () -> list.getAdapter().getCount() == 1);
		// Tapping the one coupon opens the enterprise buy form, with the user's phone as receive
		// phone.
		list.performItemClick(null, 0, 0);
		ReleaseOrderActivity form = open(ReleaseOrderActivity.class, nextStarted(coupons));
		assertEquals(u.phone, text(form, R.id.tv_shou_phone));
		waitFor("the goods lists", () -> "50元以下".equals(text(form, R.id.tv_money)));
		settle();
		click(form, R.id.tv_dangao);
		tapGoods(R.id.grid_pinglei, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
		click(form, R.id.btn_cancel);
		// Tapping category item 0 and agreeing leaves no category, so submit asks for one.
		assertEquals("请选择货品品类!", ShadowToast.getTextOfLatestToast());

		click(form, R.id.tv_money);
		tapGoods(R.id.grid_pinglei, 1);
		tapGoods(R.id.grid_jiage, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
		assertEquals("便利店", text(form, R.id.tv_dangao));
		click(form, R.id.btn_cancel);
		// The category is now 便利店, but after tapping price item 0 submit still asks for a price.
		assertEquals("请选择货品价格!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The item view is made with getView and a null convertView, and its jindu_shaixuan child is
	 * clicked directly.
	 */
	private static void tapGoods(int grid, int item) {
		GridView g = ShadowDialog.getLatestDialog().findViewById(grid);
		g.getAdapter().getView(item, null, g).findViewById(R.id.jindu_shaixuan).performClick();
	}
}
