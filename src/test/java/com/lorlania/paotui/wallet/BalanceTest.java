/*
 * Drives the balance, recharge and agreement screens under Robolectric against the in-process test
 * server, and checks both what the screens show and what the server recorded. Each test seeds
 * ledger lines or orders through server.store or server.orders, then opens the screens the way the
 * app does: openRecharge goes through openBalance and the intent the balance screen starts. It
 * acts with clicks, taps and dialog answers, then polls with waitFor for values that appear only
 * after the server has answered. The Alipay path is cut off by ShadowAliPay, and the WeChat path
 * runs until the WeChat SDK logs its refusal.
 */
package com.lorlania.paotui.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.AccountActivity;
import com.lorlania.paotui.activity.AliPay;
import com.lorlania.paotui.activity.RechargeActivity;
import com.lorlania.paotui.activity.XieyiActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BalanceTest extends WalletTestBase {

	/** Stops at Alipay's SDK: keeps the order string AliPay would hand to PayTask.payV2, which never runs here. */
	@Implements(AliPay.class)
	public static class ShadowAliPay {
		/**
		 * Static so the test body can read what the shadow instance received, without holding that
		 * instance.
		 */
		static String orderInfo;

		@Implementation
		protected void pay(String info) {
			orderInfo = info;
		}
	}

	/** The balance screen as the drawer's balance opens it. */
	AccountActivity openBalance(String money) {
		// setup() runs create, start and resume, so the screen has already sent its first requests
		// when this returns.
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class,
				new Intent(app(), AccountActivity.class).putExtra("money", money)).setup().get();
		// money must match the screen's formatting exactly (for example "55.00", not "55"), or
		// this wait never ends.
		waitFor("the balance", () -> money.equals(text(a.findViewById(R.id.tv_money))));
		return a;
	}

	/** The recharge screen as the balance screen's 充值 button opens it. */
	ActivityController<RechargeActivity> openRecharge(String money) {
		AccountActivity a = openBalance(money);
		click(a, R.id.btn_chongzhi);
		// The recharge screen is built from the intent the click started, so it gets the same
		// extras as in the app; the controller is returned so that tests can pause and resume it.
		return Robolectric.buildActivity(RechargeActivity.class, nextStarted(a)).setup();
	}

	/** Taps the view as a finger does (in touch mode, so an unfocused field takes the focus). */
	static void tap(View v) {
		// Without touch mode, a touch only clicks, and a field that is focusable in touch mode
		// would not take the focus.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the click and focus work the touch posted, before the caller goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Taps 立即充值 and answers the payment-method dialog (微信 is preselected). */
	static void recharge(RechargeActivity r, String shown, boolean alipay) {
		click(r, R.id.btn_denglu);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog shows the amount as the screen passed it: "99.80元" for a package, or the
		// typed text with 元 added.
		assertEquals(shown, text(d.findViewById(R.id.tv_money)));
		// Only the alipay case changes the choice; otherwise the preselected option is confirmed.
		if (alipay) d.findViewById(R.id.cb_zhifubao).performClick();
		d.findViewById(R.id.tv_agree).performClick();
	}

	@Test
	public void showsEveryLedgerLinePageByPage() {
		Store.User u = loggedIn();
		// Ledger: +100, then ten of −5, then +5, so the balance is 100 − 50 + 5 = 55, shown as
		// "55.00"; there are 12 lines, newest first.
		server.store.record(u, 100, "余额充值");
		for (int i = 0; i < 10; i++) server.store.record(u, -5, "订单支付");
		server.store.record(u, 5, "取消订单退款");
		AccountActivity a = openBalance("55.00");
		ListView list = a.findViewById(R.id.list);
		// The first page holds 10 lines, so the refund (the newest line) is row 0 and a −5.00
		// payment is row 1.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("取消订单退款", row(list, 0, R.id.tv_msg));
		assertEquals("+5.00", row(list, 0, R.id.tv_price));
		assertTrue(row(list, 0, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("-5.00", row(list, 1, R.id.tv_price));

		// A pull up loads the next page, which adds the 2 oldest lines; the +100 recharge,
		// recorded first, ends at index 11.
		pull(a.findViewById(R.id.sc_pull), true);
		waitFor("the second page", () -> list.getAdapter().getCount() == 12);
		assertEquals("余额充值", row(list, 11, R.id.tv_msg));
		assertEquals("+100.00", row(list, 11, R.id.tv_price));
		// A pull down reloads from page one, so the list drops back to 10 lines instead of
		// growing.
		pull(a.findViewById(R.id.sc_pull), false);
		waitFor("the first page again", () -> list.getAdapter().getCount() == 10);

		// signed in elsewhere meanwhile: the refresh is refused and the list shows what its adapter holds
		server.store.login(u);
		pull(a.findViewById(R.id.sc_pull), false);
		waitFor("the refusal", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The refused refresh leaves the list matching its adapter.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void topsUpAPackageByWeChatWhichLeavesItUnpaid() {
		Store.User u = loggedIn();
		// The balance starts at 10, so the rise to 109.80 below can only come from the 99.80
		// package.
		server.store.record(u, 10, "余额充值");
		ActivityController<RechargeActivity> c = openRecharge("10.00");
		RechargeActivity r = c.get();
		assertEquals("10.00", text(r.findViewById(R.id.tv_money)));
		// Picks the package layout whose price the dialog then shows as 99.80元.
		click(r, R.id.ll_layout2);
		recharge(r, "99.80元", false);
		waitFor("WeChat's answer", () -> weChatDeclined());
		assertEquals("6", PreferenceUtil.getStringValue(r, "con_wx"));
		// Only one recharge order exists in this test, so the first value is the one just made.
		Map<String, String> order = server.orders.recharges.values().iterator().next();
		assertEquals("99.80", order.get("pay_price"));
		assertEquals("2", order.get("pay_type"));
		// Unpaid: state "0", and the user's money is still 10, because the WeChat request never
		// completed.
		assertEquals("0", order.get("state"));
		assertEquals(10, u.money, 0);

		// paid after all (WeChat's notify reaches the server): back on the screen the balance has it
		server.orders.rechargePaid(order.get("order_number"));
		// Pausing and resuming makes the screen load the balance again: 10 + 99.80 = 109.80.
		c.pause().resume();
		waitFor("the new balance", () -> "109.80".equals(text(r.findViewById(R.id.tv_money))));
	}

	@Test
	@Config(shadows = ShadowAliPay.class, instrumentedPackages = "com.lorlania.paotui.activity.AliPay")
	public void topsUpATypedAmountByAlipay() {
		loggedIn();
		RechargeActivity r = openRecharge("0.00").get();
		// The tap focuses ed_price before typing, as a user would.
		tap(r.findViewById(R.id.ed_price));
		type(r, R.id.ed_price, "25");
		// The dialog repeats the typed "25", while the server stores the price as "25.00".
		recharge(r, "25元", true);
		waitFor("the Alipay order string", () -> ShadowAliPay.orderInfo != null);
		assertEquals("请在支付宝中完成支付", ShadowToast.getTextOfLatestToast());
		Map<String, String> order = server.orders.recharges.values().iterator().next();
		assertEquals("25.00", order.get("pay_price"));
		assertEquals("1", order.get("pay_type"));
		assertEquals("0", order.get("state"));
		// The order string carries the server's order number and the two-decimal amount, so the
		// payment can be matched to this order.
		assertTrue(ShadowAliPay.orderInfo.contains("\"out_trade_no\":\"" + order.get("order_number") + "\""));
		assertTrue(ShadowAliPay.orderInfo.contains("\"total_amount\":\"25.00\""));
	}

	@Test
	public void refusesAnEmptyOrZeroAmount() {
		loggedIn();
		RechargeActivity r = openRecharge("0.00").get();
		// The empty field gives the first toast.
		click(r, R.id.ed_price);
		click(r, R.id.btn_denglu);
		assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
		type(r, R.id.ed_price, "0");
		click(r, R.id.btn_denglu);
		// "0" is refused in the app with a second toast, and no payment dialog is ever opened.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// "0.0" passes the app's check; the server refuses it
		type(r, R.id.ed_price, "0.0");
		recharge(r, "0.0元", false);
		waitFor("the refusal", () -> "请输入正确的充值金额".equals(ShadowToast.getTextOfLatestToast()));
		// No order is kept when the server refuses the amount.
		assertTrue(server.orders.recharges.isEmpty());
	}

	@Test
	public void opensTheRechargeAgreement() throws Exception {
		loggedIn();
		RechargeActivity r = openRecharge("0.00").get();
		click(r, R.id.tv_xieyi);
		XieyiActivity x = Robolectric.buildActivity(XieyiActivity.class, nextStarted(r)).setup().get();
		String url = shadowOf((WebView) x.findViewById(R.id.web_view)).getLastLoadedUrl();
		// ApiServer lowercases endpoint names and paths, so the page's name casing does not matter
		// there.
		assertEquals(server.interfaceUrl() + "View/Rechargeprotocol", url);
		// Fetching the same URL checks that the server really serves the agreement page.
		assertTrue(fetch(url).contains("充值协议"));
	}
}
