/*
 * Part of the stand-in backend (see ApiServer): the takeaway (Ele.me, 外卖抓单) import of an enterprise user. Per user a
 * binding to the platform (made on the binding page, Waimai/elmbind, that Waimai/getMywm names; undone by
 * Waimai/cxcall) and the takeaway orders the platform hands over: put there by the test hook platformOrder(), as the
 * platform would, fetched by Waimai/elmgetneworder, listed by Waimai/getelmlist with the fare from the shop, and
 * dispatched by Waimai/blacpay as errand orders (OrderApi.addBatch) under one payment number that Waimai/moneyPay,
 * Waimai/WeChat_wm and the Alipay URL take. A paid order leaves the import list.
 */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.ApiServer.expired;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

public class WaimaiApi {

	/** The ids of the users whose shop is bound to the platform. */
	private final Set<String> bound = new HashSet<>();
	/**
	 * The takeaway orders: uid, order_number, goods, address, lat, lng, phone, time and fetched ("0" still held by
	 * the platform, "1" fetched).
	 */
	private final List<Map<String, String>> takeaway = new ArrayList<>();
	private final ApiServer server;
	private final Store store;

	WaimaiApi(ApiServer server) {
		this.server = server;
		store = server.store;
		server.on("Waimai/getMywm", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> elm = new LinkedHashMap<>();
			elm.put("isb", bound.contains(u.id) ? "yes" : "no");
			elm.put("url", server.interfaceUrl() + "Waimai/elmbind?token=" + u.token);
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("elm", elm);
			return ok("", d);
		});
		// The platform's authorisation page (GET): agreeing binds the shop, and alert("okd") closes the app's page.
		server.on("Waimai/elmbind", r -> {
			Store.User u = store.user(r);
			String title = "饿了么商家授权";
			if (u == null) return PagesApi.html(title, "<p>请先登录</p>");
			if (!"1".equals(r.get("agree"))) {
				return PagesApi.html(title, "<p>授权跑腿获取店铺 " + shop(u, "name") + " 的外卖订单</p><p><a href=\""
						+ server.interfaceUrl() + "Waimai/elmbind?token=" + u.token + "&agree=1\">同意授权</a></p>");
			}
			bound.add(u.id);
			return PagesApi.html(title, "<p>授权成功</p><script>alert(\"okd\")</script>");
		});
		server.on("Waimai/cxcall", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			bound.remove(u.id);
			return ok("解绑成功", null);
		});
		server.on("Waimai/elmgetneworder", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (!bound.contains(u.id)) return fail("请先绑定饿了么店铺");
			int n = 0;
			for (Map<String, String> t : ProfileApi.mine(takeaway, u)) {
				if ("0".equals(t.get("fetched"))) n++;
				t.put("fetched", "1");
			}
			return n == 0 ? fail("暂无新订单") : ok("获取到" + n + "个新订单", null);
		});
		server.on("Waimai/getelmlist", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> t : ProfileApi.mine(takeaway, u)) {
				if (!"1".equals(t.get("fetched")) || dispatched(t)) continue;
				double km = OrderApi.km(OrderApi.point(shop(u, "lat"), shop(u, "lon")), OrderApi.point(t.get("lat"), t.get("lng")));
				Map<String, String> row = new LinkedHashMap<>();
				row.put("order_number", t.get("order_number"));
				row.put("juli", Store.money(km));
				row.put("price", Store.money(server.orders.fare(km, 5)));
				row.put("goods", t.get("goods"));
				row.put("address", t.get("address"));
				row.put("time", t.get("time"));
				list.add(row);
			}
			return ok("", ProfileApi.page(list, r));
		});
		// The selected takeaway orders become errand orders from the shop to the customer, to be paid together.
		server.on("Waimai/blacpay", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (r.get("ids").isEmpty()) return fail("请选择要发单的订单");
			List<Map<String, String>> rows = new ArrayList<>();
			for (String id : r.get("ids").split(",")) {
				Map<String, String> t = null;
				for (Map<String, String> x : ProfileApi.mine(takeaway, u)) {
					if (x.get("order_number").equals(id) && "1".equals(x.get("fetched"))) t = x;
				}
				if (t == null) return fail("订单不存在");
				if (dispatched(t)) return fail("订单" + id + "已发单");
				rows.add(errand(u, t, r.get("pay_type")));
			}
			return ok("发单成功", server.orders.addBatch(u, rows));
		});
		server.on("Waimai/moneyPay", server.endpoint("Order/batchmoneyPay"));
		server.on("Waimai/WeChat_wm", server.endpoint("Thirdparty/WeChat_PAOTUI"));
	}

	// ---- test hook: what the platform does ----

	/** A customer's takeaway order (goods, address at lat/lng, phone) that the platform hands to the user's shop. */
	public Map<String, String> platformOrder(Store.User u, String goods, String address, double lat, double lng,
			String phone) {
		synchronized (store) {
			Map<String, String> t = new LinkedHashMap<>();
			t.put("uid", u.id);
			t.put("order_number", "ELM" + store.nextId());
			t.put("goods", goods);
			t.put("address", address);
			t.put("lat", String.valueOf(lat));
			t.put("lng", String.valueOf(lng));
			t.put("phone", phone);
			t.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
			t.put("fetched", "0");
			takeaway.add(t);
			return t;
		}
	}

	/** The errand order's fields for a takeaway order: from the shop (the enterprise application) to the customer. */
	private static Map<String, String> errand(Store.User u, Map<String, String> t, String payType) {
		Map<String, String> o = new LinkedHashMap<>();
		o.put("type", "2");
		o.put("ortype", "1");
		o.put("advance", "1");
		o.put("price", "50元以下");
		o.put("weight", "5");
		o.put("category", shop(u, "pinlei"));
		o.put("send_address", shop(u, "address"));
		o.put("send_floor", shop(u, "deaddress"));
		o.put("send_name", shop(u, "name"));
		o.put("send_phone", shop(u, "phone"));
		o.put("send_position", shop(u, "lon") + "," + shop(u, "lat"));
		o.put("receipt_address", t.get("address"));
		o.put("receipt_phone", t.get("phone"));
		o.put("receipt_position", t.get("lng") + "," + t.get("lat"));
		o.put("remarks", "饿了么订单" + t.get("order_number") + "：" + t.get("goods"));
		o.put("goods_state", "1");
		o.put("pay_type", payType);
		o.put("elm_number", t.get("order_number"));
		return o;
	}

	/** True once an errand order made from the takeaway order is paid. */
	private boolean dispatched(Map<String, String> t) {
		for (Map<String, String> o : server.orders.orders.values()) {
			if (t.get("order_number").equals(o.get("elm_number")) && !"0".equals(o.get("state"))) return true;
		}
		return false;
	}

	private static String shop(Store.User u, String key) {
		return u.enterprise == null ? "" : u.enterprise.get(key);
	}
}
