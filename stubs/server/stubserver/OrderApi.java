/*
 * Part of the stand-in backend (see ApiServer): orders and payments. Goods categories and the fare
 * (Common/getCategory, Common/yunfei, Common/LookThePrice), creating orders (Order/addOrder, Order/batchaddOrder,
 * Order/cancelOrder = republish, Order/zlorders = order again), paying them (Order/moneyPay, Order/batchmoneyPay,
 * Thirdparty/WeChat_PAOTUI, the AliPay URL Notify/ZFBpay), following them (Order/MonitorOrder, Order/Order_status,
 * Order/Order_Details, Member/myOrder), cancelling (Member/QuexiaoOrder), the goods price, rating, recharge orders
 * and the coupon lists. The runner's side (accept, pick up, deliver, goods price, photo) and the payment platforms'
 * notifies (a recharge, an order or batch paid) are the tests' public hooks below; addBatch makes orders for other
 * parts (the takeaway import).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.ApiServer.expired;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;
import static stubserver.ProfileApi.page;

public class OrderApi {

	/** Base fare (the first 3 km), the enterprise base (EstablishActivity) and the insurance (保价) fee. */
	static final double BASE = 8, ENTERPRISE_BASE = 6, BAOJIA = 3;
	static final String SHORT = "余额不足，请先充值";
	/** The order fields the app sends (addOrder, batch rows): every order holds them, "" when not sent. */
	private static final String[] FIELDS = { "type", "ortype", "advance", "is_sign", "category", "category_type",
			"price", "weight", "give_time", "coupon", "small_price", "insured", "pay_type", "send_address",
			"send_address_s", "send_floor", "send_name", "send_phone", "send_position", "receipt_address",
			"receipt_address_s", "receipt_floor", "receipt_name", "receipt_phone", "receipt_position", "remarks",
			"scity", "goods_money", "goods_state" };
	private static final String[] CATEGORIES = { "食品小吃", "便利店", "饮料", "水果生鲜", "文件", "鲜花", "其他" };
	private static final String[] BANDS = { "50元以下", "50-200元", "200-500元", "500元以上" };
	private static final Map<String, String> STATES = new HashMap<>(), PAY_TYPES = new HashMap<>(),
			GOODS_STATES = new HashMap<>();
	static {
		String[] s = { "0", "待支付", "1", "待接单", "2", "已接单", "3", "配送中", "4", "已完成", "5", "已评价", "-1", "已取消" };
		for (int i = 0; i < s.length; i += 2) STATES.put(s[i], s[i + 1]);
		PAY_TYPES.put("1", "支付宝支付");
		PAY_TYPES.put("2", "微信支付");
		PAY_TYPES.put("3", "余额支付");
		GOODS_STATES.put("1", "已付款");
		GOODS_STATES.put("2", "未付款");
		GOODS_STATES.put("3", "不收货款");
	}

	/** The server's clock (China time): the hour sets the night surcharge. Tests may fix it. */
	public Clock clock = Clock.system(ZoneId.of("Asia/Shanghai"));
	/** Orders by row id, oldest first: maps of what the app reads. */
	public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
	/** Order events (Order_status.statuslist) by order id, oldest first. */
	private final Map<String, List<Map<String, String>>> events = new HashMap<>();
	/** Batch payment number → its orders. */
	private final Map<String, List<Map<String, String>>> batches = new HashMap<>();
	/** The Alipay order strings given (Notify/ZFBpay) by payment number. */
	public final Map<String, String> aliPayOrders = new HashMap<>();
	/** Goods-price payments by number: order_number, pay_price, pay_type, state ("0" unpaid). */
	private final Map<String, Map<String, String>> goodsPays = new HashMap<>();
	/** Recharge orders by number, oldest first: order_number, uid, pay_price, pay_type, state ("0" unpaid, "1" paid). */
	public final Map<String, Map<String, String>> recharges = new LinkedHashMap<>();
	private final ApiServer server;
	private final Store store;
	private final Random random = new Random();

	OrderApi(ApiServer server) {
		this.server = server;
		store = server.store;
		server.on("Common/getCategory", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			boolean bands = "2".equals(r.get("type"));
			String[] names = bands ? BANDS : CATEGORIES;
			List<Map<String, String>> list = new ArrayList<>();
			for (int i = 0; i < names.length; i++) {
				Map<String, String> m = new LinkedHashMap<>();
				m.put("id", String.valueOf(i + 1));
				m.put("name", names[i]);
				m.put("pid", "0");
				m.put("msg", "");
				m.put("type", bands || i < 4 ? "2" : "1");
				list.add(m);
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("category", list);
			if (bands) {
				List<Map<String, String>> system = new ArrayList<>();
				for (double v : new double[] { BASE, ENTERPRISE_BASE }) {
					Map<String, String> m = new HashMap<>();
					m.put("val", Store.money(v));
					system.add(m);
				}
				d.put("system", system);
				d.put("baojia", Store.money(BAOJIA));
				d.put("couponcount", String.valueOf(store.coupons(u)));
			}
			return ok("", d);
		});
		server.on("Common/yunfei", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			double km = km(point(r.get("q_lat"), r.get("q_long")), point(r.get("z_lat"), r.get("z_long")));
			Map<String, String> d = new LinkedHashMap<>();
			d.put("price", Store.money(fare(km, num(r.get("we")))));
			d.put("min", String.valueOf(minutes(km)));
			d.put("dnce", Store.money(km) + "公里");
			d.put("baojia", Store.money(BAOJIA));
			d.put("couponcount", String.valueOf(store.coupons(u)));
			return ok("", d);
		});
		server.on("Common/LookThePrice", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> o = find(u, r.get("id"));
			if (o == null) return fail("订单不存在");
			double price = fare(km(from(o), position(o.get("receipt_position"))), num(o.get("weight")));
			Map<String, String> d = new LinkedHashMap<>();
			d.put("pay_price", Store.money(price + num(o.get("small_price")) + num(o.get("insured"))));
			return ok("", d);
		});
		server.on("Order/addOrder", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			return ok("下单成功", payment(newOrder(u, r.params)));
		});
		server.on("Order/batchaddOrder", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			List<Map<String, String>> batch = new ArrayList<>();
			if (r.get("arrinfo").startsWith("[")) {
				for (JsonElement row : JsonParser.parseString(r.get("arrinfo")).getAsJsonArray()) {
					Map<String, String> sent = new HashMap<>();
					for (Map.Entry<String, JsonElement> e : row.getAsJsonObject().entrySet()) {
						sent.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
					}
					sent.put("pay_type", r.get("pay_type"));
					batch.add(newOrder(u, sent));
				}
			}
			if (batch.isEmpty()) return fail("请添加订单！");
			String number = number();
			batches.put(number, batch);
			Map<String, String> d = new LinkedHashMap<>();
			d.put("order_number", number);
			d.put("pay_price", Store.money(total(batch)));
			return ok("发布成功", d);
		});
		server.on("Order/cancelOrder", this::again);
		server.on("Order/zlorders", this::again);
		server.on("Order/moneyPay", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> o = find(u, r.get("order_number"));
			if (o == null) return fail("订单不存在");
			return payFromBalance(u, Collections.singletonList(o));
		});
		server.on("Order/batchmoneyPay", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			List<Map<String, String>> batch = batches.get(r.get("order_number"));
			if (batch == null || !u.id.equals(batch.get(0).get("uid"))) return fail("订单不存在");
			return payFromBalance(u, batch);
		});
		// No token: the number alone names what is paid. The real WeChat SDK then answers unpaid.
		server.on("Thirdparty/WeChat_PAOTUI", r -> {
			String number = r.get("order_number");
			if (amount(number) == null) return fail("订单不存在");
			Map<String, String> d = new LinkedHashMap<>();
			d.put("appid", "YOUR_WECHAT_APP_ID");
			d.put("partnerid", "1900000109");
			d.put("prepayid", "wx" + number);
			d.put("package", "Sign=WXPay");
			d.put("noncestr", Long.toHexString(random.nextLong()));
			d.put("timestamp", Store.now());
			d.put("sign", String.format("%08X", d.hashCode()));
			return ok("", d);
		});
		// The Alipay order string. Code "0": the EstablishActivity* callers start the payment only when the code
		// is not "1", the others do not look at it.
		server.on("Notify/ZFBpay", r -> {
			String number = r.get("order_number"), amount = amount(number);
			if (amount == null) amount = r.get("pay_price"); // e.g. a takeaway (iswm) payment of another part
			String biz = "{\"out_trade_no\":\"" + number + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"跑腿订单\"}";
			String info = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + time()
					+ "&biz_content=" + biz;
			Map<String, Object> m = fail("请在支付宝中完成支付");
			m.put("data", info + "&sign=" + String.format("%08X", info.hashCode()));
			aliPayOrders.put(number, (String) m.get("data"));
			return m;
		});
		server.on("Order/MonitorOrder", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> o = find(u, r.get("order_number"));
			if (o == null) return fail("订单不存在");
			if (o.get("get_uid").isEmpty()) return fail("正在等待跑男接单");
			return ok("跑男已接单", o);
		});
		server.on("Order/Order_status", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> o = find(u, r.get("order_id"));
			if (o == null) return fail("订单不存在");
			List<Map<String, String>> list = new ArrayList<>(events.get(o.get("id")));
			Collections.reverse(list);
			double[] p = point(o.get("p_lat"), o.get("p_lng"));
			if (p == null) p = from(o);
			if (p == null) p = position(o.get("receipt_position"));
			if (p == null) p = new double[2];
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("statuslist", list);
			d.put("shareurl", server.url());
			d.put("sharetitle", "我的跑腿订单" + o.get("order_number"));
			d.put("sharecon", "订单" + o.get("state_txt") + "，快来看看吧");
			d.put("p_phone", o.get("get_uid_phone"));
			d.put("p_lat", String.valueOf(p[0]));
			d.put("p_lng", String.valueOf(p[1]));
			d.put("z_title", o.get("get_uid").isEmpty() ? "取货地点" : "跑男 " + o.get("get_uid_phone"));
			d.put("z_zx", o.get("state_txt"));
			d.put("z_juli", "距收货地址" + Store.money(km(p, position(o.get("receipt_position")))) + "公里");
			d.put("z_time", list.get(0).get("times"));
			return ok("", d);
		});
		server.on("Order/Order_Details", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> o = find(u, r.get("order_id"));
			if (o == null) return fail("订单不存在");
			// shown as they are: display text instead of codes
			Map<String, String> d = new LinkedHashMap<>(o);
			d.put("pay_type", PAY_TYPES.getOrDefault(o.get("pay_type"), ""));
			d.put("goods_state", GOODS_STATES.getOrDefault(o.get("goods_state"), ""));
			d.put("state", o.get("state_txt"));
			return ok("", d);
		});
		server.on("Member/myOrder", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			// tabs: "" all, "123" under way, "4" finished (rated too), "-1" cancelled; unpaid orders nowhere
			String want = r.get("state");
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> o : ProfileApi.mine(new ArrayList<>(orders.values()), u)) {
				String s = o.get("state");
				if ("0".equals(s)) continue;
				if (want.isEmpty() || (want.startsWith("-") ? s.startsWith("-")
						: want.contains(s) || "4".equals(want) && "5".equals(s))) list.add(o);
			}
			return ok("", page(list, r));
		});
		server.on("Member/QuexiaoOrder", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> o = find(u, r.get("id"));
			if (o == null) return fail("订单不存在");
			String s = o.get("state");
			if ("3".equals(s)) return fail("跑男已取货，订单配送中，不能取消");
			if (!"0".equals(s) && !"1".equals(s) && !"2".equals(s)) return fail("订单当前状态不能取消！");
			double paid = num(o.get("pay_price"));
			if (!"0".equals(s) && paid > 0) store.record(u, paid, "取消订单退款");
			for (Map<String, String> c : store.coupons) {
				if (c.get("id").equals(o.get("coupon"))) c.put("state", "1");
			}
			String reason = r.get("cancellation_msg");
			o.put("cancellation_msg", reason);
			state(o, "-1", "订单已取消", reason.isEmpty() ? "用户取消了订单" : "取消原因：" + reason);
			return ok("取消成功", null);
		});
		server.on("Order/addPayGoodsOrder", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> o = find(u, r.get("order_id"));
			if (o == null) return fail("订单不存在");
			if (num(o.get("goods_price")) <= 0) return fail("跑男尚未上传该商品价格!");
			if ("1".equals(o.get("isPayGoods"))) return fail("商品金额已支付");
			Map<String, String> g = new LinkedHashMap<>();
			g.put("order_number", number());
			g.put("order_id", o.get("id"));
			g.put("pay_price", o.get("goods_price"));
			g.put("pay_type", r.get("pay_type"));
			g.put("state", "0");
			goodsPays.put(g.get("order_number"), g);
			return ok("", g);
		});
		server.on("Order/payGoodsOrder", r -> payGoods(r, true));
		server.on("Order/PayCash", r -> payGoods(r, false));
		server.on("Order/evaluate", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> o = find(u, r.get("order_id"));
			if (o == null) return fail("订单不存在");
			String s = o.get("state");
			if (!"2".equals(s) && !"3".equals(s) && !"4".equals(s)) return fail("该订单不能评价");
			o.put("score", r.get("score"));
			o.put("evaluate", r.get("evaluate"));
			o.put("evaluate_msg", r.get("msg"));
			// rated after paying the goods price, before delivery: deliver() then makes it "5"
			if ("4".equals(s)) state(o, "5", "已评价", r.get("score") + " " + r.get("evaluate"));
			else event(o, "已评价", r.get("score") + " " + r.get("evaluate"));
			return ok("评价成功", null);
		});
		server.on("Order/BalanceRecharge", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (num(r.get("pay_price")) <= 0) return fail("请输入正确的充值金额");
			Map<String, String> c = new LinkedHashMap<>();
			c.put("order_number", number());
			c.put("uid", u.id);
			c.put("pay_price", Store.money(num(r.get("pay_price"))));
			c.put("pay_type", r.get("pay_type"));
			c.put("state", "0");
			recharges.put(c.get("order_number"), c);
			return ok("", c);
		});
		server.on("Member/mynewCoupon", r -> coupons(r, true));
		server.on("Member/myCoupon", r -> coupons(r, false));
	}

	// ---- test hooks: what a runner does ----

	/** A runner (phone, position) takes the paid order (row id or number): state 2. */
	public void accept(String orderId, String phone, double lat, double lng) {
		synchronized (store) {
			Map<String, String> o = hook(orderId, "1");
			o.put("get_uid", store.nextId());
			o.put("get_uid_phone", phone);
			at(o, new double[] { lat, lng });
			state(o, "2", "跑男已接单", "跑男 " + phone + " 已接单，正在赶往取货地点");
		}
	}

	/** The runner has the goods: state 3, delivery under way (no more cancelling). */
	public void pickUp(String orderId) {
		synchronized (store) {
			Map<String, String> o = hook(orderId, "2");
			at(o, from(o));
			state(o, "3", "跑男已取货", "跑男已取货，正在配送");
		}
	}

	/** Delivered: state 4 (5 when already rated); the user's completed count (membership integral) grows. */
	public void deliver(String orderId) {
		synchronized (store) {
			Map<String, String> o = hook(orderId, "3");
			at(o, position(o.get("receipt_position")));
			o.put("ordertime", time());
			store.users.get(o.get("uid")).completed++;
			state(o, o.containsKey("score") ? "5" : "4", "订单已完成", "跑男已送达，订单完成");
		}
	}

	/** The runner sets the price of the goods bought (帮我买), under way. */
	public void setGoodsPrice(String orderId, double price) {
		synchronized (store) {
			Map<String, String> o = find(null, orderId);
			if (o == null || !"2".equals(o.get("state")) && !"3".equals(o.get("state")))
				throw new IllegalStateException("order " + orderId + " is not under way");
			o.put("goods_price", Store.money(price));
			event(o, "跑男已上传商品价格", "商品金额" + Store.money(price) + "元，请支付");
		}
	}

	/** The runner uploads the photo of the goods or receipt, shown in the order's details (order_img). */
	public void photo(String orderId, byte[] jpeg) {
		synchronized (store) {
			find(null, orderId).put("order_img", store.upload(jpeg));
		}
	}

	/** Gives the user an unused coupon of price yuan for orders of at least full yuan (0 any), for 30 days. */
	public Map<String, String> giveCoupon(Store.User u, int price, int full) {
		synchronized (store) {
			Map<String, String> c = new LinkedHashMap<>();
			c.put("id", store.nextId());
			c.put("uid", u.id);
			c.put("price", String.valueOf(price));
			c.put("full", String.valueOf(full));
			c.put("start_time", LocalDate.now(clock).toString());
			c.put("end_time", LocalDate.now(clock).plusDays(30).toString());
			c.put("state", "1");
			store.coupons.add(c);
			return c;
		}
	}

	/** WeChat's or Alipay's notify that a recharge order was paid: its amount goes to the balance. */
	public void rechargePaid(String number) {
		synchronized (store) {
			Map<String, String> c = recharges.get(number);
			if (c == null || !"0".equals(c.get("state")))
				throw new IllegalStateException("recharge " + number + " is not unpaid");
			c.put("state", "1");
			store.record(store.users.get(c.get("uid")), num(c.get("pay_price")), "余额充值");
		}
	}

	/** The payment platform (WeChat, Alipay) reports a payment number (an order or a batch) paid. */
	public void paid(String number) {
		synchronized (store) {
			List<Map<String, String>> list = batches.get(number);
			for (Map<String, String> o : list == null ? Collections.singletonList(hook(number, "0")) : list)
				state(o, "1", "订单已支付", "在线支付" + o.get("pay_price") + "元，等待跑男接单");
		}
	}

	// ---- for other parts ----

	/**
	 * Unpaid orders from each row's fields, as Order/batchaddOrder makes them, under one payment number: answers its
	 * order_number and pay_price.
	 */
	public Map<String, String> addBatch(Store.User u, List<Map<String, String>> rows) {
		List<Map<String, String>> batch = new ArrayList<>();
		for (Map<String, String> row : rows) batch.add(newOrder(u, row));
		Map<String, String> d = new LinkedHashMap<>();
		d.put("order_number", number());
		d.put("pay_price", Store.money(total(batch)));
		batches.put(d.get("order_number"), batch);
		return d;
	}

	// ---- orders ----

	/** An unpaid order from the fields sent, priced by the server; a coupon it names is marked used. */
	private Map<String, String> newOrder(Store.User u, Map<String, String> sent) {
		Map<String, String> o = new LinkedHashMap<>();
		for (String k : FIELDS) o.put(k, "");
		o.putAll(sent);
		o.remove("token");
		o.put("id", store.nextId());
		o.put("order_number", number());
		o.put("uid", u.id);
		double[] to = position(o.get("receipt_position"));
		double km = km(from(o), to), fare = fare(km, num(o.get("weight")));
		double tip = num(o.get("small_price")), insured = num(o.get("insured")), coupon = 0;
		for (Map<String, String> c : store.coupons) {
			if (c.get("id").equals(o.get("coupon")) && u.id.equals(c.get("uid")) && "1".equals(c.get("state"))) {
				c.put("state", "2");
				coupon = num(c.get("price"));
			}
		}
		if (coupon == 0) o.put("coupon", "");
		o.put("pprice", Store.money(fare));
		o.put("small_price", Store.money(tip));
		o.put("insured", Store.money(insured));
		o.put("coupon_price", Store.money(coupon));
		o.put("pay_price", Store.money(Math.max(0, fare + tip + insured - coupon)));
		if (o.get("give_time").isEmpty()) o.put("give_time", String.valueOf(minutes(km)));
		o.put("receipt_lat", to == null ? "" : String.valueOf(to[0]));
		o.put("receipt_lng", to == null ? "" : String.valueOf(to[1]));
		o.put("receipt_code", String.valueOf(1000 + random.nextInt(9000)));
		o.put("goods_price", "0.00");
		o.put("isPayGoods", "0");
		o.put("get_uid", "");
		o.put("get_uid_phone", "");
		o.put("p_lat", "");
		o.put("p_lng", "");
		o.put("order_img", "");
		o.put("ordertime", "");
		o.put("time", time());
		orders.put(o.get("id"), o);
		events.put(o.get("id"), new ArrayList<>());
		state(o, "0", "订单已提交", "订单金额" + o.get("pay_price") + "元，等待支付");
		return o;
	}

	/** Republish (Order/cancelOrder) or order again (Order/zlorders): a new unpaid copy at today's fare. */
	private Object again(ApiServer.Request r) {
		Store.User u = store.user(r);
		if (u == null) return expired();
		Map<String, String> old = find(u, r.get("id"));
		if (old == null) return fail("订单不存在");
		Map<String, String> sent = new HashMap<>();
		for (String k : FIELDS) sent.put(k, old.get(k));
		sent.put("coupon", "");
		sent.put("give_time", "");
		sent.put("pay_type", r.get("pay_type"));
		return ok("下单成功", payment(newOrder(u, sent)));
	}

	private Object payFromBalance(Store.User u, List<Map<String, String>> list) {
		for (Map<String, String> o : list) {
			if (!"0".equals(o.get("state"))) return fail("订单已支付");
		}
		double sum = total(list);
		if (cents(u.money) < cents(sum)) return fail(SHORT);
		store.record(u, -sum, "订单支付");
		for (Map<String, String> o : list) {
			o.put("pay_type", "3");
			state(o, "1", "订单已支付", "余额支付" + o.get("pay_price") + "元，等待跑男接单");
		}
		return ok("支付成功", null);
	}

	/** Order/payGoodsOrder (balance) and Order/PayCash (paid to the runner in cash). */
	private Object payGoods(ApiServer.Request r, boolean balance) {
		Store.User u = store.user(r);
		if (u == null) return expired();
		Map<String, String> g = goodsPays.get(r.get("order_number"));
		Map<String, String> o = g == null ? null : find(u, g.get("order_id"));
		if (o == null) return fail("订单不存在");
		if ("1".equals(o.get("isPayGoods"))) return fail("商品金额已支付");
		double price = num(g.get("pay_price"));
		if (balance) {
			if (cents(u.money) < cents(price)) return fail(SHORT);
			store.record(u, -price, "支付商品金额");
		}
		g.put("state", "1");
		o.put("isPayGoods", "1");
		event(o, "商品金额已支付", (balance ? "余额" : "现金") + "支付商品金额" + g.get("pay_price") + "元");
		return ok("支付成功", null);
	}

	private Object coupons(ApiServer.Request r, boolean newer) {
		Store.User u = store.user(r);
		if (u == null) return expired();
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> c : ProfileApi.mine(store.coupons, u)) {
			if (!"1".equals(c.get("state"))) continue;
			Map<String, String> m = new LinkedHashMap<>();
			m.put("id", c.get("id"));
			m.put(newer ? "coupon_id" : "cid", c.get("id"));
			if (newer) m.put("value", c.get("price"));
			m.put("price", c.get("price"));
			m.put("full", c.get("full"));
			m.put("start_time", c.get("start_time"));
			m.put("end_time", c.get("end_time"));
			list.add(m);
		}
		// The confirm screen shows the quoted total only on a failing code: none to offer fails.
		if (list.isEmpty() && !newer) return fail("暂无可用优惠券");
		return ok("", page(list, r));
	}

	/** The user's (any user's for null) order by row id, order number or batch number (its first order). */
	private Map<String, String> find(Store.User u, String key) {
		Map<String, String> o = orders.get(key);
		for (Map<String, String> x : orders.values()) {
			if (o == null && x.get("order_number").equals(key)) o = x;
		}
		if (o == null && batches.containsKey(key)) o = batches.get(key).get(0);
		return o != null && (u == null || u.id.equals(o.get("uid"))) ? o : null;
	}

	private Map<String, String> hook(String orderId, String state) {
		Map<String, String> o = find(null, orderId);
		if (o == null || !state.equals(o.get("state")))
			throw new IllegalStateException("order " + orderId + " is not in state " + state);
		return o;
	}

	/** What a payment number owes (an order, a batch, a goods price or a recharge), or null when unknown. */
	private String amount(String number) {
		if (batches.containsKey(number)) return Store.money(total(batches.get(number)));
		Map<String, String> p = goodsPays.containsKey(number) ? goodsPays.get(number) : recharges.get(number);
		if (p != null) return p.get("pay_price");
		for (Map<String, String> o : orders.values()) {
			if (o.get("order_number").equals(number)) return o.get("pay_price");
		}
		return null;
	}

	/** Moves an order to a state, with its event and message. */
	private void state(Map<String, String> o, String state, String title, String desc) {
		o.put("state", state);
		o.put("state_txt", STATES.get(state));
		event(o, title, desc);
	}

	/** Records an event for Order_status.statuslist and a message for the order's user. */
	private void event(Map<String, String> o, String title, String desc) {
		Map<String, String> e = new LinkedHashMap<>();
		e.put("stxt", title);
		e.put("desc", desc);
		e.put("times", time());
		events.get(o.get("id")).add(e);
		store.message(store.users.get(o.get("uid")), title, "订单" + o.get("order_number") + "：" + desc);
	}

	private static Map<String, String> payment(Map<String, String> o) {
		Map<String, String> d = new LinkedHashMap<>();
		d.put("order_number", o.get("order_number"));
		d.put("pay_price", o.get("pay_price"));
		return d;
	}

	// ---- the fare ----

	/** The rule: BASE for 3 km, +2 per started km beyond, +1 per started kg over 5 kg, +8 from 22:00, +15 before 7:00. */
	double fare(double km, double kg) {
		double f = BASE + Math.max(0, Math.ceil(km - 3)) * 2 + Math.max(0, Math.ceil(kg - 5));
		int hour = LocalDateTime.now(clock).getHour();
		return f + (hour >= 22 ? 8 : hour < 7 ? 15 : 0);
	}

	/** Delivery minutes: 60 up to 5 km, +30 per started 5 km beyond. */
	static int minutes(double km) {
		return km <= 5 ? 60 : 60 + (int) Math.ceil((km - 5) / 5) * 30;
	}

	/** The pickup point; a "nearby" purchase (ConfirmOrderActivity) was quoted from the receiver point. */
	private static double[] from(Map<String, String> o) {
		return position("默认就近购买".equals(o.get("send_address")) ? o.get("receipt_position") : o.get("send_position"));
	}

	/** Puts the runner's marker at a point {lat, lng}. */
	private static void at(Map<String, String> o, double[] p) {
		if (p == null) return;
		o.put("p_lat", String.valueOf(p[0]));
		o.put("p_lng", String.valueOf(p[1]));
	}

	/** {lat, lng}, or null when not a point. */
	static double[] point(String lat, String lng) {
		try {
			return new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A "lng,lat" position as {lat, lng}, or null. */
	private static double[] position(String s) {
		String[] p = s.split(",");
		return p.length == 2 ? point(p[1], p[0]) : null;
	}

	/** Great-circle distance in km; 0 when a point is missing. */
	static double km(double[] a, double[] b) {
		if (a == null || b == null) return 0;
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]), dlng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlng / 2), 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double total(List<Map<String, String>> list) {
		double sum = 0;
		for (Map<String, String> o : list) sum += num(o.get("pay_price"));
		return sum;
	}

	private static long cents(double v) {
		return Math.round(v * 100);
	}

	private String time() {
		return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** A new payment number: the time and a unique id. */
	private String number() {
		return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + store.nextId();
	}
}
