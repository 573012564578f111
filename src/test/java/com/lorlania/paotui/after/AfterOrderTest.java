/*
 * Exercises the screens that follow a placed order, against the stub API server. It covers the
 * paged order list and its tabs; the detail screen's status, map, call and share actions;
 * cancelling with a reason; rating the runner; and paying the goods price in cash, from the
 * balance or through WeChat. It also covers the refusals for an unset price, a short balance and a
 * delivery in progress, and ordering again from a cancelled order or the enterprise list. Orders
 * are created through the server's HTTP endpoints by post, then moved through their states by
 * calling the server's order store directly. Assertions read both the screens and the order maps
 * the store holds, which reflect changes the app makes through the server.
 */
package com.lorlania.paotui.after;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.google.gson.JsonParser;
import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.EnterpriseOrderActivity;
import com.lorlania.paotui.activity.EvaluateActivity;
import com.lorlania.paotui.activity.MyOrderActivity;
import com.lorlania.paotui.activity.NeworderdeailActivity;
import com.lorlania.paotui.activity.RedistributeActivity;
import com.lorlania.paotui.activity.SetShowSelectSingleImageActivity;
import com.lorlania.paotui.dialog.FenxiangtDialog;
import com.lorlania.paotui.dialog.ShareDialog;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AfterOrderTest extends AppTestBase {

	/**
	 * The user every test acts as, set afresh before each test.
	 */
	private Store.User user;

	@Before
	public void logIn() {
		user = loggedIn("13800000001");
		// A 300 record is made for the user before each test. The balance payments below draw on
		// user.money, and the refusal test expects a goods price of 500 to be refused for a short
		// balance.
		server.store.record(user, 300, "充值");
	}

	@Test
	public void listsOrdersByTabPageByPage() throws Exception {
		// The one buy order ("1") is taken through accept, pick-up and delivery so it is done, and
		// ten send orders ("2") are made after it. With ten rows a page, page 1 shows only send
		// orders and the done buy order lands alone on page 2, as row 10.
		Map<String, String> done = order("1");
		server.orders.accept(done.get("id"), "13700000000", 23.021, 113.751);
		server.orders.pickUp(done.get("id"));
		server.orders.deliver(done.get("id"));
		for (int i = 0; i < 10; i++) order("2");
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class,
				new Intent(app(), MyOrderActivity.class).putExtra("lng", 113.75).putExtra("lat", 23.02)).setup();
		settle();
		MyOrderActivity a = c.get();
		ListView list = a.findViewById(R.id.mylist);
		// The child count counts only the rows laid out; later checks read the adapter count
		// instead.
		assertEquals(10, list.getChildCount());
		assertEquals("帮我送", text(row(a, 0), R.id.tv_title));
		assertEquals("待接单", text(row(a, 0), R.id.tv_status));
		assertEquals("取消订单", text(row(a, 0), R.id.tv_btn_cancel));
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.tv_button).getVisibility());

		// page 2 is added after page 1
		pull(a, true);
		// After the pull up, the adapter grows from 10 to 11 items. The eleventh is the done
		// order, with its "再来一单" and "去评价" buttons.
		waitFor("page 2", () -> list.getAdapter().getCount() == 11);
		settle();
		assertEquals("帮我送", text(row(a, 0), R.id.tv_title));
		assertEquals("帮我买", text(row(a, 10), R.id.tv_title));
		assertEquals("已完成", text(row(a, 10), R.id.tv_status));
		assertEquals("再来一单", text(row(a, 10), R.id.tv_btn_cancel));
		assertEquals("去评价", text(row(a, 10), R.id.tv_button));

		// back on the screen, the list starts again from its first page
		c.pause().resume();
		settle();
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("帮我送", text(row(a, 0), R.id.tv_title));

		// a new tab starts again from its first page
		click(a, R.id.rd_jingxing);
		settle();
		assertEquals(10, list.getChildCount());
		// Under rd_wanchen only the done order is listed, identified by its order number.
		click(a, R.id.rd_wanchen);
		settle();
		assertEquals(1, list.getChildCount());
		assertEquals(done.get("order_number"), text(row(a, 0), R.id.tv_danhaoss));
	}

	@Test
	public void showsStatusMapAndDetails() throws Exception {
		Map<String, String> o = order("1");
		server.orders.accept(o.get("id"), "13700000000", 23.021, 113.751);
		// For an accepted order with a photo, the detail screen lists the newest status first
		// ("跑男已接单" above "订单已支付"). It centres its map on the coordinates given to accept.
		server.orders.photo(o.get("id"), new byte[] { 1, 2, 3 });
		MyOrderActivity a = myOrders();
		tap(a, 0, R.id.ll_details_or_evaluate);
		NeworderdeailActivity d = Robolectric.buildActivity(NeworderdeailActivity.class, nextStarted(a)).setup().get();
		settle();
		ListView status = d.findViewById(R.id.stauslist);
		assertEquals("跑男已接单", text(status.getChildAt(0), R.id.tv_stxt));
		assertEquals("订单已支付", text(status.getChildAt(1), R.id.tv_stxt));
		LatLng at = ((TextureMapView) d.findViewById(R.id.orderbmapView)).getMap().getMapStatus().target;
		assertEquals(23.021, at.latitude, 1e-9);
		assertEquals(113.751, at.longitude, 1e-9);
		// CALL_PHONE is granted before the contact button is tapped. The dialog shows the runner's
		// number passed to accept, and its confirm button starts an intent whose data is the tel:
		// URI of that number.
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(d, R.id.btn_lianxi);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("13700000000", ((TextView) call.findViewById(R.id.txt_msg)).getText().toString());
		call.findViewById(R.id.btn_pos).performClick();
		assertEquals("tel:13700000000", nextStarted(d).getDataString());
		click(d, R.id.btn_fenxiang);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		dialogTap(R.id.tv_share_wx); // the WeChat SDK: not installed here

		click(d, R.id.rd_xiangqing);
		settle();
		View details = d.getWindow().getDecorView();
		assertEquals("已接单", text(details, R.id.d_status));
		assertEquals("余额支付", text(details, R.id.d_paytype));
		assertEquals("¥" + o.get("pay_price"), text(details, R.id.shifufei));
		// The order image opens SetShowSelectSingleImageActivity, with the order's "order_img"
		// value as its "path" extra.
		click(d, R.id.img_orderimg);
		Intent photo = nextStarted(d);
		assertEquals(SetShowSelectSingleImageActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(o.get("order_img"), photo.getStringExtra("path"));
	}

	@Test
	public void cancelsWithAReasonAndRefunds() throws Exception {
		Map<String, String> o = order("2");
		// The balance is read after the order was paid, so after the refund it must equal that
		// balance plus the order's pay_price.
		double paid = user.money;
		MyOrderActivity a = myOrders();
		tap(a, 0, R.id.tv_btn_cancel);
		Intent asked = nextStarted(a);
		RedistributeActivity r = Robolectric.buildActivity(RedistributeActivity.class, asked).setup().get();
		// The rg_time reason is stored as "取货时间太长". The result of the reason screen is handed back
		// to the list by hand, because Robolectric does not deliver results between activities
		// built separately.
		click(r, R.id.rg_time);
		click(r, R.id.btn_quxiao);
		waitFor("the cancellation", r::isFinishing);
		// State "-1" marks the cancelled order in the store; the list then shows "已取消" with
		// "重新发布".
		assertEquals("-1", o.get("state"));
		assertEquals("取货时间太长", o.get("cancellation_msg"));
		assertEquals(paid + Double.parseDouble(o.get("pay_price")), user.money, 0.001);
		shadowOf(a).receiveResult(asked, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		settle();
		assertEquals("已取消", text(row(a, 0), R.id.tv_status));
		assertEquals("重新发布", text(row(a, 0), R.id.tv_button));
	}

	@Test
	public void ratesTheRunner() throws Exception {
		Map<String, String> o = order("2");
		server.orders.accept(o.get("id"), "13700000000", 23.021, 113.751);
		server.orders.pickUp(o.get("id"));
		server.orders.deliver(o.get("id"));
		MyOrderActivity a = myOrders();
		// Once the order is delivered, the row's tv_button opens the rating screen.
		tap(a, 0, R.id.tv_button);
		Intent asked = nextStarted(a);
		EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, asked).setup().get();
		settle();
		// Sending is refused twice, in this order: first for no score, then, after goods_ping, for
		// no comment tag. It goes through only after tags 0 and 2 are chosen and a text is typed.
		click(e, R.id.btn_pinglun);
		assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
		click(e, R.id.goods_ping);
		click(e, R.id.btn_pinglun);
		assertEquals("请选择评语", ShadowToast.getTextOfLatestToast());
		GridView tags = e.findViewById(R.id.grid_pinglei);
		tags.getChildAt(0).findViewById(R.id.jindu_shaixuan).performClick();
		settle();
		tags.getChildAt(2).findViewById(R.id.jindu_shaixuan).performClick();
		type(e, R.id.ed_pingyu, "很快");
		click(e, R.id.btn_pinglun);
		waitFor("the rating", e::isFinishing);
		// The store records state "5", the score "好评", and the texts of tags 0 and 2 joined by a
		// comma as "evaluate"; the typed text is not part of that field.
		assertEquals("5", o.get("state"));
		assertEquals("好评", o.get("score"));
		assertEquals("服务态度好,按时送达", o.get("evaluate"));
		shadowOf(a).receiveResult(asked, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		settle();
		assertEquals("已评价", text(row(a, 0), R.id.tv_button));
	}

	@Test
	public void paysTheGoodsPriceThenRates() throws Exception {
		// Three buy orders are made in the order wx, balance, cash, all accepted with a goods
		// price of 25. Rows 0, 1 and 2 are then expected to be cash, balance and wx, so the list
		// shows the newest first.
		Map<String, String> wx = order("1"), balance = order("1"), cash = order("1");
		for (Map<String, String> o : server.orders.orders.values()) {
			server.orders.accept(o.get("id"), "13700000000", 23.021, 113.751);
			server.orders.setGoodsPrice(o.get("id"), 25);
		}
		double money = user.money;
		MyOrderActivity a = myOrders();
		tap(a, 0, R.id.tv_button);
		// Cash payment leaves the balance unchanged, yet still marks the goods as paid before the
		// rating screen opens.
		dialogTap(R.id.btn_xianjin);
		assertRating(a, cash);
		assertEquals(money, user.money, 0.001);

		tap(a, 1, R.id.tv_button);
		dialogTap(R.id.btn_xianshang);
		// The online payment dialog shows the goods price with two decimals: 25 appears as
		// "25.00元".
		assertEquals("25.00元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_money)).getText().toString());
		dialogTap(R.id.cb_yuer);
		dialogTap(R.id.tv_agree);
		assertRating(a, balance);
		// Paying from the balance takes exactly the goods price of 25 off user.money.
		assertEquals(money - 25, user.money, 0.001);

		tap(a, 2, R.id.tv_button);
		dialogTap(R.id.btn_xianshang);
		dialogTap(R.id.tv_agree);
		// Without cb_yuer checked, the online payment goes the WeChat way. "con_wx" becomes "2",
		// the order id and runner id are stored in preferences, and the order stays unpaid
		// ("isPayGoods" "0").
		waitFor("the WeChat request", () -> "2".equals(PreferenceUtil.getStringValue(a, "con_wx")));
		assertEquals(wx.get("id"), PreferenceUtil.getStringValue(a, "order_id"));
		assertEquals(wx.get("get_uid"), PreferenceUtil.getStringValue(a, "get_uid"));
		assertEquals("0", wx.get("isPayGoods"));
	}

	@Test
	public void refusesAnUnsetPriceAShortBalanceAndCancellingADelivery() throws Exception {
		Map<String, String> o = order("1");
		server.orders.accept(o.get("id"), "13700000000", 23.021, 113.751);
		MyOrderActivity a = myOrders();
		tap(a, 0, R.id.tv_button);
		// An accepted order with no goods price is refused with a toast before any dialog opens.
		assertEquals("跑男尚未上传该商品价格!", ShadowToast.getTextOfLatestToast());
		// a server that has not set the price yet sends it empty
		o.put("goods_price", "");
		pull(a, false);
		settle();
		// Resetting the toasts makes sure the next assertion cannot pass on the earlier toast with
		// the same text.
		ShadowToast.reset();
		tap(a, 0, R.id.tv_button);
		assertEquals("跑男尚未上传该商品价格!", ShadowToast.getTextOfLatestToast());

		// Now a price of 500 is set and the order is picked up (state "3"). The balance payment is
		// tried and refused, and cancelling is refused as well.
		server.orders.setGoodsPrice(o.get("id"), 500);
		server.orders.pickUp(o.get("id"));
		pull(a, false);
		settle();
		tap(a, 0, R.id.tv_button);
		dialogTap(R.id.btn_xianshang);
		dialogTap(R.id.cb_yuer);
		dialogTap(R.id.tv_agree);
		waitFor("the refusal", () -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", o.get("isPayGoods"));

		// Here btn_quxiao is tapped with no reason chosen. The refusal toast leaves the reason
		// screen open and the order's state at "3".
		tap(a, 0, R.id.tv_btn_cancel);
		RedistributeActivity r = Robolectric.buildActivity(RedistributeActivity.class, nextStarted(a)).setup().get();
		click(r, R.id.btn_quxiao);
		waitFor("the refusal", () -> "跑男已取货，订单配送中，不能取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
		assertEquals("3", o.get("state"));
	}

	@Test
	public void republishesACancelledOrder() throws Exception {
		Map<String, String> o = order("2");
		// The order is cancelled over the API with "type" "1" before the list opens, so it appears
		// under the rd_quxiao tab.
		post("Member/QuexiaoOrder", "token", user.token, "id", o.get("id"), "type", "1");
		double money = user.money;
		MyOrderActivity a = myOrders();
		click(a, R.id.rd_quxiao);
		settle();
		tap(a, 0, R.id.tv_button);
		// The amount in the payment dialog is read before paying, so it can be matched against the
		// new order's pay_price.
		String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_money)).getText().toString();
		dialogTap(R.id.cb_yuer);
		dialogTap(R.id.tv_agree);
		// Republishing creates a new order, found by the number passed to the detail screen. It is
		// in state "1", keeps the receiving address, and was paid from the balance.
		Intent next = waitStarted(a);
		assertEquals(NeworderdeailActivity.class.getName(), next.getComponent().getClassName());
		Map<String, String> again = byNumber(next.getStringExtra("order_number"));
		assertEquals("1", again.get("state"));
		assertEquals(o.get("receipt_address"), again.get("receipt_address"));
		assertEquals(again.get("pay_price") + "元", shown);
		assertEquals(money - Double.parseDouble(again.get("pay_price")), user.money, 0.001);
		// The detail screen opened for the new order shows a FenxiangtDialog once settled.
		Robolectric.buildActivity(NeworderdeailActivity.class, next).setup();
		settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FenxiangtDialog);
	}

	@Test
	public void ordersAgainFromTheEnterpriseList() throws Exception {
		// The preference "type" and the extra are both set to "3" to open the enterprise order
		// list.
		PreferenceUtil.setStringValue(app(), "type", "3");
		Map<String, String> o = order("2");
		server.orders.accept(o.get("id"), "13700000000", 23.021, 113.751);
		server.orders.pickUp(o.get("id"));
		server.orders.deliver(o.get("id"));
		double money = user.money;
		EnterpriseOrderActivity a = Robolectric.buildActivity(EnterpriseOrderActivity.class,
				new Intent(app(), EnterpriseOrderActivity.class).putExtra("type", "3")).setup().get();
		settle();
		// The enterprise list is a PullToRefreshListView, so the first order row comes after its
		// header views, hence the header count as the index.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.mylist)).getRefreshableView();
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("再来一单", text(row, R.id.tv_btn_cancel));
		row.findViewById(R.id.tv_btn_cancel).performClick();
		settle();
		// On the enterprise list, "再来一单" leads straight to the payment dialog. Paying from the
		// balance then opens the detail screen of a new order with the same receiving position.
		dialogTap(R.id.cb_yuer);
		dialogTap(R.id.tv_agree);
		Intent next = waitStarted(a);
		assertEquals(NeworderdeailActivity.class.getName(), next.getComponent().getClassName());
		Map<String, String> again = byNumber(next.getStringExtra("order_number"));
		assertEquals("1", again.get("state"));
		assertEquals(o.get("receipt_position"), again.get("receipt_position"));
		assertEquals(money - Double.parseDouble(again.get("pay_price")), user.money, 0.001);
	}

	// ---- helpers ----

	private MyOrderActivity myOrders() {
		// Both places that open the order list pass the same coordinates as the "lng" and "lat"
		// extras.
		Intent i = new Intent(app(), MyOrderActivity.class).putExtra("lng", 113.75).putExtra("lat", 23.02);
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, i).setup().get();
		settle();
		return a;
	}

	private static View row(Activity a, int position) {
		// Rows are the laid-out children of mylist, so the position counts only rows already laid
		// out.
		return ((ListView) a.findViewById(R.id.mylist)).getChildAt(position);
	}

	/** Taps a view of a row of the order list. */
	private static void tap(Activity a, int position, int id) {
		row(a, position).findViewById(id).performClick();
		// settle runs after each tap, so the assertions that follow see what the tap led to.
		settle();
	}

	private static void dialogTap(int id) {
		// This always acts on the latest dialog shown, so the dialog must already be open.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		settle();
	}

	private static Intent waitStarted(Activity a) {
		// The one-element array lets the lambda keep the intent it found, since a lambda can
		// capture only effectively final locals. waitFor polls until nextStarted returns an
		// intent.
		Intent[] next = { null };
		waitFor("the next screen", () -> (next[0] = nextStarted(a)) != null);
		return next[0];
	}

	/** The rating screen opened for the order, after its goods price was paid. */
	private static void assertRating(MyOrderActivity a, Map<String, String> o) {
		Intent next = waitStarted(a);
		assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(o.get("id"), next.getStringExtra("order_id"));
		assertEquals(o.get("get_uid"), next.getStringExtra("get_uid"));
		// By the time the rating screen opens, the store already marks the goods as paid.
		assertEquals("1", o.get("isPayGoods"));
	}

	private Map<String, String> byNumber(String number) {
		for (Map<String, String> o : server.orders.orders.values()) {
			// This searches every stored order in turn; a number with no match fails the test.
			if (o.get("order_number").equals(number)) return o;
		}
		throw new AssertionError("no order " + number);
	}

	/** Pulls the order list down (refresh) or, scrolled to its end, up (next page). */
	private static void pull(MyOrderActivity a, boolean up) {
		PullToRefreshScrollView v = a.findViewById(R.id.sc_youhui);
		ScrollView s = v.getRefreshableView();
		// A pull up first scrolls to the content height, so the gesture starts at the end of the
		// list. The gesture is a down at the centre, ten moves of 60 px each (negative for up,
		// positive for down) and an up, so the drag covers 600 px in all.
		if (up) s.scrollTo(0, s.getChildAt(0).getHeight());
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dy = up ? -60 : 60;
		// Event times rise by 1 ms per event from the current uptime, so the events form one
		// ordered gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x, y + dy * 10, 0));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A paid order of the type ("1" buy, "2" send) made through the server's HTTP, as the order forms do. */
	private Map<String, String> order(String type) throws Exception {
		// Both positions are given as longitude,latitude. The reply's "data" holds the order
		// number, which moneyPay then pays before the stored order map is looked up.
		JsonObject d = post("Order/addOrder", "token", user.token, "type", type, "weight", "5",
				"send_address", "万达广场", "send_position", "113.75,23.02", "send_phone", "13800000001",
				"receipt_address", "市政府", "receipt_position", "113.76,23.03", "receipt_name", "张三",
				"receipt_phone", "13900000000", "pay_type", "3").getAsJsonObject("data");
		String number = d.get("order_number").getAsString();
		post("Order/moneyPay", "token", user.token, "order_number", number);
		return byNumber(number);
	}

	private JsonObject post(String name, String... kv) throws Exception {
		// setDoOutput(true) makes HttpURLConnection send a POST. The body is the key/value pairs
		// in order, and kv must have an even length, or kv[i + 1] throws
		// ArrayIndexOutOfBoundsException. The reply is parsed as a JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL(server.interfaceUrl() + name).openConnection();
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// The first pair gets no leading "&". Values are URL-encoded as UTF-8 while keys are
			// written as they are, so ("token", "a b") gives "token=a+b".
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
