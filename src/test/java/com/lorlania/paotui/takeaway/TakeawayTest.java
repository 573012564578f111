/*
 * Tests the takeaway import for an enterprise user under Robolectric: binding the shop on the
 * platform's page, importing its orders, choosing rows and dispatching them paid by balance,
 * WeChat or Alipay. The import screen is reloaded by pausing and resuming its controller, and each
 * reload must reflect what the stub server then holds: paid orders drop out of the list, unpaid
 * ones stay. Helpers from Merchant and EnterpriseHomeTest set up the approved merchant, choose the
 * pay option and read the enterprise home list.
 */
package com.lorlania.paotui.takeaway;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.ElmorderActivity;
import com.lorlania.paotui.activity.EnterpriseOrderActivity;
import com.lorlania.paotui.activity.NeworderdeailActivity;
import com.lorlania.paotui.activity.WaimaiIndexActivity;
import com.lorlania.paotui.activity.weburlView;
import com.lorlania.paotui.enterprise.Merchant;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

import stubserver.Store;

import static com.lorlania.paotui.enterprise.EnterpriseHomeTest.rows;
import static com.lorlania.paotui.enterprise.EnterpriseHomeTest.status;
import static com.lorlania.paotui.enterprise.Merchant.pay;
import static com.lorlania.paotui.enterprise.Merchant.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's binding state and its orders live on the stub server; each test rebuilds them from an
 * approved merchant.
 */
public class TakeawayTest extends AppTestBase {

	@Test
	public void bindsAndUnbindsTheShop() throws IOException {
		// An approved merchant at the given latitude and longitude, then logged in on the device.
		Merchant.approved(server, "13800000007", 23.02, 113.75);
		Merchant.login(server, "13800000007");
		// the enterprise drawer's 外卖抓单
		ActivityController<WaimaiIndexActivity> c = Robolectric.buildActivity(WaimaiIndexActivity.class).setup();
		WaimaiIndexActivity a = c.get();
		settle(); // the unbound state is the layout's own; the answer brings the binding page
		assertEquals("去绑定", text(a, R.id.bangelm));
		assertEquals(View.GONE, a.findViewById(R.id.jiebangelm).getVisibility());
		click(a, R.id.bangelm);
		// The bind button starts weburlView with the binding page, whose served text must offer
		// the consent.
		Activity web = Robolectric.buildActivity(weburlView.class, nextStarted(a)).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("同意授权"));
		// the shop owner agrees on the platform's page, which then closes itself (alert "okd")
		assertTrue(fetch(url + "&agree=1").contains("授权成功"));
		web.finish();
		// Pausing and resuming reloads the binding state, which now turns the button to 去抓单 and
		// the status to 已绑定.
		c.pause().resume();
		waitFor("bound", () -> text(a, R.id.bangelm).equals("去抓单"));
		assertEquals("已绑定", text(a, R.id.elmstatustxt));
		// Once bound, the same button starts the order import screen instead of the binding page.
		click(a, R.id.bangelm);
		assertEquals(ElmorderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// Unbinding hides jiebangelm again and turns the button back to 去绑定.
		click(a, R.id.jiebangelm);
		waitFor("unbound", () -> text(a, R.id.bangelm).equals("去绑定"));
		assertEquals(View.GONE, a.findViewById(R.id.jiebangelm).getVisibility());
	}

	@Test
	public void importsAllAndPaysFromTheBalance() throws IOException {
		// A bound merchant with 100 in balance and three platform orders whose latitudes are
		// 23.03, 23.04 and 23.05.
		Store.User u = bound("13800000008");
		server.store.record(u, 100, "充值");
		for (int i = 0; i < 3; i++)
			server.waimai.platformOrder(u, "黄焖鸡米饭" + i, "鸿福路" + i + "号", 23.03 + i / 100.0, 113.76, "1390000000" + i);
		ActivityController<ElmorderActivity> c = Robolectric.buildActivity(ElmorderActivity.class).setup();
		ElmorderActivity a = c.get();
		RecyclerView list = a.findViewById(R.id.mylistss);
		settle();
		click(a, R.id.huoqudingdan);
		// Both the adapter count and the laid-out rows are awaited, since box reads row views and
		// needs at least rows 0 and 1.
		waitFor("the imported orders", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 1);
		click(a, R.id.checkall);
		assertEquals("3", text(a, R.id.numdan));
		// every row shown shows it is selected, so its box takes it out of the selection and back
		waitFor("the rows ticked", () -> box(list, 0).isChecked() && box(list, 1).isChecked());
		// With everything selected, each box click toggles one order: 3 to 2 and back to 3.
		box(list, 0).performClick();
		assertEquals("2", text(a, R.id.numdan));
		box(list, 0).performClick();
		assertEquals("3", text(a, R.id.numdan));
		// The total is read before sending, so the balance must drop by exactly that amount,
		// within 0.001.
		double total = Double.parseDouble(text(a, R.id.moneytxt));
		click(a, R.id.btn_fadan);
		pay(R.id.cb_yuer);
		waitFor("the paid orders", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(NeworderdeailActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(100 - total, u.money, 0.001);
		// The reload after paying lists nothing left to import, and the selection's count and
		// total fall to 0 and 0.0.
		c.pause().resume();
		settle();
		assertEquals(0, list.getAdapter().getItemCount());
		// the paid orders left the selection with the list: none is sent again
		assertEquals("0", text(a, R.id.numdan));
		assertEquals("0.0", text(a, R.id.moneytxt));
		// Sending with nothing selected is refused only after a pay option is chosen, hence the
		// pay call before the wait.
		click(a, R.id.btn_fadan);
		pay(R.id.cb_yuer);
		waitFor("the refusal", () -> "请选择要发单的订单".equals(ShadowToast.getTextOfLatestToast()));

		// The enterprise home then lists the three dispatched orders, the first with the status
		// 待接单.
		EnterpriseOrderActivity home = Robolectric.buildActivity(EnterpriseOrderActivity.class).setup().get();
		ListView orders = ((PullToRefreshListView) home.findViewById(R.id.mylist)).getRefreshableView();
		waitFor("the dispatched orders", () -> rows(orders) == 3 && status(orders, 0).equals("待接单"));
	}

	@Test
	public void paysByWeChatAndAlipay() throws Exception {
		Store.User u = bound("13800000009");
		server.waimai.platformOrder(u, "奶茶", "东城区", 23.04, 113.77, "13900000001");
		server.waimai.platformOrder(u, "烧鹅饭", "莞城区", 23.05, 113.74, "13900000002");
		ActivityController<ElmorderActivity> c = Robolectric.buildActivity(ElmorderActivity.class).setup();
		ElmorderActivity a = c.get();
		RecyclerView list = a.findViewById(R.id.mylistss);
		settle();
		click(a, R.id.huoqudingdan);
		// Two orders both laid out, so child 1 exists before its box is clicked.
		waitFor("the imported orders", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.checkbuts).performClick();
		assertEquals("1", text(a, R.id.numdan));
		click(a, R.id.btn_fadan);
		pay(R.id.cb_weixin);
		// The WeChat path leaves con_wx at "6" and the order's number in the preferences, which
		// the server is later told is paid.
		waitFor("the WeChat request", () -> "6".equals(PreferenceUtil.getStringValue(a, "con_wx")));
		String number = PreferenceUtil.getStringValue(a, "order_number");
		// WeChat answers unpaid here: the order stays to import until the platform reports it paid
		c.pause().resume();
		settle();
		// Before the payment is reported, a reload still lists both orders.
		assertEquals(2, list.getAdapter().getItemCount());
		server.orders.paid(number);
		c.pause().resume();
		// After paid(number) the reload keeps only the other order, and the row left must be
		// 烧鹅饭's.
		waitFor("the paid order gone", () -> list.getAdapter().getItemCount() == 1);
		assertEquals("商品信息：烧鹅饭", ((TextView) list.getChildAt(0).findViewById(R.id.xintxt)).getText().toString());

		// the other by Alipay, up to the order string (iswm) its SDK would get: the answer is held until asked for
		click(a, R.id.checkall);
		click(a, R.id.btn_fadan);
		pay(R.id.cb_zhifubao);
		// First the dispatch has created the second order and no request is waiting on the server.
		poll("the dispatch answered", () -> server.orders.orders.size() == 2 && pending() == 0);
		// The wait for the next request runs while this thread holds server.store's lock.
		synchronized (server.store) {
			waitFor("the Alipay request", () -> pending() > 0);
		}
		poll("the Alipay order string", () -> !server.orders.aliPayOrders.isEmpty());
		// The second stored order's pay_price must appear as total_amount in the order string
		// built for Alipay.
		String price = new ArrayList<>(server.orders.orders.values()).get(1).get("pay_price");
		assertTrue(server.orders.aliPayOrders.values().iterator().next().contains("\"total_amount\":\"" + price + "\""));

		// a reload the server refuses (the session has ended) shows no rows it no longer holds
		u.token = "";
		c.pause().resume();
		waitFor("the emptied list", () -> list.getChildCount() == 0);
	}

	/**
	 * Reads the box of the i-th laid-out child, not the i-th adapter item, so that row must
	 * already be on screen.
	 */
	private static CheckBox box(RecyclerView list, int i) {
		return list.getChildAt(i).findViewById(R.id.checkbuts);
	}

	/** An enterprise user logged in whose shop is bound on the platform's page. */
	private Store.User bound(String phone) throws IOException {
		Store.User u = Merchant.approved(server, phone, 23.02, 113.75);
		Merchant.login(server, phone);
		// Fetching the binding page with agree=1 binds the shop directly, without opening
		// weburlView.
		fetch(server.interfaceUrl() + "Waimai/elmbind?token=" + u.token + "&agree=1");
		return u;
	}
}
