/*
 * Tests the message centre, the customer-service screen and the information pages against the stub
 * server under Robolectric. Each test starts with the location and phone-state permissions granted
 * and a user signed in, then builds the screens and follows the intents they start. The message
 * list is driven by calling its pull-to-refresh listener directly, through pull, and the counts of
 * its wrapped adapter are compared page by page with the messages stored on the server.
 */
package com.lorlania.paotui.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.*;
import com.lorlania.paotui.dialog.PhoneDilog;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends AppTestBase {

	/**
	 * The signed-in user set before each test; its token appears in one information page's URL.
	 */
	Store.User user;

	@Before
	public void logIn() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		user = loggedIn("13800000001");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Ends a pull on the list as the gesture does: down reloads, up asks for the next page. */
	static void pull(PullToRefreshListView list, boolean up) throws Exception {
		// The listener sits in a private field of PullToRefreshBase, so it is read by reflection
		// and called directly, without any touch gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
		if (up) l.onPullUpToRefresh(list);
		else l.onPullDownToRefresh(list);
	}

	@Test
	public void messageCentrePagesMyMessages() throws Exception {
		// Twelve messages, numbered 1 to 12 in the order they are stored.
		for (int i = 1; i <= 12; i++) server.store.message(user, "订单消息" + i, "订单" + i + "已送达");
		Intent start = new Intent(app(), EnterpriseOrderActivity.class).putExtra("type", "3").putExtra("couponnum", "0");
		EnterpriseOrderActivity drawer = Robolectric.buildActivity(EnterpriseOrderActivity.class, start).setup().get();
		click(drawer, R.id.tv_muolder);
		// The drawer's tv_muolder starts the message centre; the started intent is used to build
		// it.
		XiaoxiActivity messages = Robolectric.buildActivity(XiaoxiActivity.class, nextStarted(drawer)).setup().get();
		PullToRefreshListView list = messages.findViewById(R.id.plv_msg);
		ListView rows = list.getRefreshableView();
		// The ListView wraps its adapter in a HeaderViewListAdapter; the wrapped one counts only
		// the messages.
		ListAdapter shown = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		waitFor("the first page", () -> shown.getCount() == 10);
		// Row 0 is the newest message: message 12, which is index 11 in the Store.
		View newest = shown.getView(0, null, rows);
		Map<String, String> m = server.store.messages.get(11);
		assertEquals("订单消息12", text(newest, R.id.tv_title));
		assertEquals("订单12已送达", text(newest, R.id.tv_msg));
		// The stored time is in seconds, hence the factor of 1000; it is formatted in the default
		// time zone, as the row shows it.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(m.get("time")) * 1000));
		assertEquals(time, text(newest, R.id.tv_time));

		// Pulling up loads the next page: the remaining 2 are appended, making 12, and the last
		// row is message 1.
		pull(list, true);
		waitFor("the second page", () -> shown.getCount() == 12);
		assertEquals("订单消息1", text(shown.getView(11, null, rows), R.id.tv_title));
		// Pulling down reloads from the first page, so the list drops back to 10 rather than
		// growing.
		pull(list, false);
		waitFor("the list again", () -> shown.getCount() == 10);

		// the messages are gone from the server: the refreshed list shows none
		server.store.messages.clear();
		pull(list, false);
		waitFor("the empty list", () -> shown.getCount() == 0);
		// With no messages left, the ListView holds only its header and footer rows.
		assertEquals(rows.getHeaderViewsCount() + rows.getFooterViewsCount(), rows.getCount());
	}

	@Test
	public void customerServiceOpensItsPageAndDialsTheHotline() throws Exception {
		server.store.hotline = "4001234567";
		HomeDrawActivity home = Robolectric.buildActivity(HomeDrawActivity.class,
				new Intent(app(), HomeDrawActivity.class).putExtra("logintimes", "3")).setup().get();
		// The drawer has saved the user's profile once the phone stands in the preferences.
		waitFor("the profile", () -> "13800000001".equals(PreferenceUtil.getStringValue(home, "phone")));
		click(home, R.id.tv_kefu);
		KefuActivity kefu = Robolectric.buildActivity(KefuActivity.class, nextStarted(home)).setup().get();
		WebView web = kefu.findViewById(R.id.web_show_url);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.interfaceUrl() + "View/OnlineService", url);
		assertTrue(fetch(url).contains("4001234567"));
		// the page alerts a text: the alert is confirmed and the screen stays
		JsResult alert = new JsResult(done -> { });
		// onJsAlert returning true means the client handled the alert itself, and getResult true
		// means it confirmed it.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "客服已接入", alert));
		assertTrue(alert.getResult());
		assertFalse(kefu.isFinishing());

		// without the call permission the call is skipped
		click(kefu, R.id.btn_lianxi);
		PhoneDilog dialog = (PhoneDilog) ShadowDialog.getLatestDialog();
		assertEquals("4001234567", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_msg));
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		assertFalse(dialog.isShowing());
		assertNull(nextStarted(kefu));
		// With the permission granted, the same OK starts ACTION_CALL to the hotline's tel: Uri.
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(kefu, R.id.btn_lianxi);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		Intent call = nextStarted(kefu);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void informationPagesOpenTheirServedPages() throws Exception {
		// screens, titles, pages and served are parallel arrays; only the valuation page's URL
		// carries the user's token.
		Class<?>[] screens = { AboutActivity.class, UserActivity.class, ValuationActivity.class, XieyiActivity.class };
		String[] titles = { "关于我们", "用户须知", "计价标准", "充值协议" };
		String[] pages = { "View/Aboutus", "View/useNotice", "View/Valuationrule?token=" + user.token,
				"View/Rechargeprotocol" };
		String[] served = { "关于我们", "用户协议", "计价规则", "充值协议" };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
			assertEquals(titles[i], text(a.getWindow().getDecorView(), R.id.tv_title));
			String url = shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
			assertEquals(server.interfaceUrl() + pages[i], url);
			// Each served page must carry its own heading in an h3.
			assertTrue(fetch(url).contains("<h3>" + served[i] + "</h3>"));
		}
	}
}
