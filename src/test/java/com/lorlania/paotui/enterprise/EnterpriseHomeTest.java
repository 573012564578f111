/*
 * Tests the enterprise order screen: paging, refreshing and tab filtering of its order list,
 * cancelling an order, the drawer's links and the city passed to a new order. Orders are set up
 * directly in the stub server's order book, the screen loads them over the network, and waitFor
 * polls until the list catches up. The static helpers read the list through its wrapped adapter
 * and fire pull-to-refresh without gestures; EstablishOrderTest reuses rows and status.
 */
package com.lorlania.paotui.enterprise;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EnterpriseHomeTest extends AppTestBase {

	@Test
	public void listsOrdersByTabAndOpensTheDrawer() throws ReflectiveOperationException {
		Store.User u = Merchant.approved(server, "13800000004", 23.02, 113.75);
		server.store.record(u, 88, "充值");
		List<Map<String, String>> rows = new ArrayList<>();
		for (int i = 0; i < 12; i++)
			rows.add(Map.of("type", "2", "receipt_address", "客户" + i, "receipt_position", "113.76,23.03"));
		// Twelve paid orders, all waiting for a runner, so the list needs two pages.
		server.orders.paid(server.orders.addBatch(u, rows).get("order_number"));
		List<String> ids = new ArrayList<>(server.orders.orders.keySet());
		// ids 11 and 10 are accepted and 10 is then delivered; they appear as rows 0 and 1, as the
		// later pickUp of ids.get(11) showing in row 0 confirms, and row 2 is still waiting.
		server.orders.accept(ids.get(11), "13900000009", 23.02, 113.75);
		server.orders.accept(ids.get(10), "13900000009", 23.02, 113.75);
		server.orders.pickUp(ids.get(10));
		server.orders.deliver(ids.get(10));

		ActivityController<EnterpriseOrderActivity> c = Robolectric.buildActivity(EnterpriseOrderActivity.class,
				Merchant.login(server, "13800000004")).setup();
		EnterpriseOrderActivity a = c.get();
		PullToRefreshListView pull = a.findViewById(R.id.mylist);
		ListView list = pull.getRefreshableView();
		settle(); // page 1, loaded by initUI and again by onResume
		// Ten of the twelve orders fit on page 1.
		assertEquals(10, rows(list));
		assertEquals("待接单", status(list, 2));
		assertEquals("已接单", status(list, 0));
		assertEquals("已完成", status(list, 1));
		pull(pull, true);
		// Pulling up appends page 2, bringing the count to all twelve.
		waitFor("page 2", () -> rows(list) == 12);
		server.orders.pickUp(ids.get(11));
		pull(pull, false);
		// Pulling down reloads page 1 in place of both pages, so the count drops back to ten and
		// row 0 shows the new status of id 11.
		waitFor("the refreshed page 1", () -> rows(list) == 10 && status(list, 0).equals("配送中"));

		// Row 2 is a waiting order; its cancel button opens RedistributeActivity, where a reason
		// is chosen and the cancel confirmed.
		row(list, 2).findViewById(R.id.tv_btn_cancel).performClick();
		Intent toCancel = nextStarted(a);
		Activity cancel = Robolectric.buildActivity(RedistributeActivity.class, toCancel).setup().get();
		click(cancel, R.id.rb_xinxi);
		click(cancel, R.id.btn_quxiao);
		waitFor("the cancel", cancel::isFinishing);
		// The list reloads page 1 on resume, so pausing and resuming replays returning from the
		// cancel screen.
		c.pause().resume();
		waitFor("the list again", () -> status(list, 2).equals("已取消"));
		click(a, R.id.rd_jingxing);
		// under way or waiting for a runner: all but the finished and the cancelled one
		waitFor("in progress", () -> status(list, 1).equals("待接单") && status(list, 0).equals("配送中"));
		click(a, R.id.rd_wanchen);
		waitFor("finished", () -> rows(list) == 1 && status(list, 0).equals("已完成"));
		click(a, R.id.rd_quxiao);
		waitFor("cancelled", () -> rows(list) == 1 && status(list, 0).equals("已取消"));

		click(a, R.id.img_left);
		waitFor("the profile", () -> ((TextView) a.findViewById(R.id.tv_money)).getText().toString().equals("88.00"));
		assertEquals(u.nick, ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		// Pairs of view id and the activity it must start; the loop steps by two, so ids and
		// classes must alternate.
		Object[] drawer = { R.id.ll_home, MembershipActivity.class, R.id.ll_yuer, AccountActivity.class,
				R.id.ll_youhuijuan, CouponActivity.class, R.id.tv_muolder, XiaoxiActivity.class, R.id.tv_newaction,
				LatestActivity.class, R.id.tv_coupouling, CouponlingActivity.class, R.id.tv_myaddress,
				NewmyaddressActivity.class, R.id.tv_kefu, KefuActivity.class, R.id.waimaizhadan,
				WaimaiIndexActivity.class, R.id.tv_set, SetActivity.class, R.id.tv_qiyeban, EnterpriseActivity.class,
				R.id.tv_recommend_user, InviteFriendsActivity.class, R.id.tv_recommend_run, InviteRunManActivity.class,
				R.id.tv_buy, ReleaseOrderActivity.class, R.id.tv_ride, SendActivity.class, R.id.btn_denglu,
				EstablishActivity2.class };
		for (int i = 0; i < drawer.length; i += 2) {
			click(a, (Integer) drawer[i]);
			assertEquals(((Class<?>) drawer[i + 1]).getName(), nextStarted(a).getComponent().getClassName());
		}

		// a pull-down that gets no answer (the network is gone) leaves the list showing no rows it no longer holds
		server.stop();
		pull(pull, false);
		settle();
		// getCount also counts header and footer views, so equality means the wrapped adapter
		// holds no rows.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
	}

	/** Both location callbacks of the home keep their fixes: a new order starts in the located city. */
	@Test
	public void createsAnOrderInTheLocatedCity() {
		Merchant.approved(server, "13800000006", 23.02, 113.75);
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		EnterpriseOrderActivity a = Robolectric.buildActivity(EnterpriseOrderActivity.class,
				Merchant.login(server, "13800000006")).setup().get();
		settle(); // the first fix
		// With location granted, the create button passes the city the screen located.
		click(a, R.id.btn_denglu);
		assertEquals("东莞市", nextStarted(a).getStringExtra("city"));
	}

	/** What pulling the list up (true) or down does: its refresh listener runs. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView p, boolean up) throws ReflectiveOperationException {
		// The listener is private in PullToRefreshBase, so it is read by reflection and called
		// directly; it is null unless the screen registered an OnRefreshListener2.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p);
		if (up) l.onPullUpToRefresh(p);
		else l.onPullDownToRefresh(p);
	}

	public static int rows(ListView list) {
		return adapter(list).getCount();
	}

	static View row(ListView list, int i) {
		// Builds a fresh view for position i rather than reading an on-screen one, so it works
		// without layout.
		return adapter(list).getView(i, null, list);
	}

	public static String status(ListView list, int i) {
		// Answers "" for a position past the end, so polling predicates can run before the rows
		// arrive without throwing.
		return rows(list) <= i ? "" : ((TextView) row(list, i).findViewById(R.id.tv_status)).getText().toString();
	}

	private static ListAdapter adapter(ListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
		// the cast fails on a list without them.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
