/*
 * Part of the stand-in backend (see ApiServer): the View/... pages the app's WebViews open (GET), as plain HTML.
 * None of them calls alert().
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class PagesApi {

	/** The cities of view/citylist: name, lng, lat (Baidu bd09ll). */
	private static final String[][] CITIES = { { "东莞市", "113.758231", "23.026997" },
			{ "广州市", "113.270793", "23.135308" }, { "深圳市", "114.064552", "22.548457" },
			{ "北京市", "116.403963", "39.915119" }, { "上海市", "121.480237", "31.236305" } };

	PagesApi(ApiServer server) {
		Store store = server.store;
		server.on("View/Valuationrule", r -> html("计价规则",
				"<p>跑腿费 = 起步价 + 超出起步距离后的里程费（按每公里计价），按取件地与收件地的距离计算。</p>"
						+ "<p>小费、保价费另计；优惠券满足使用条件时抵扣。帮我买的商品费用由跑男垫付后另行支付。</p>"));
		server.on("View/useNotice", r -> html("用户协议",
				"<p>用户下单时应如实填写物品、地址和联系方式，不得委托违禁物品。</p>"
						+ "<p>订单被跑男接单前可取消，费用原路退回；接单后取消请联系客服。</p>"));
		server.on("View/Aboutus", r -> html("关于我们", "<p>跑腿：同城帮买帮送，随叫随到。</p><p>客服电话："
				+ store.hotline + "</p>"));
		server.on("View/Rechargeprotocol", r -> html("充值协议",
				"<p>充值金额存入账户余额，可用于支付跑腿订单，不可提现、不可转让。</p>"
						+ "<p>充值赠送的金额以活动说明为准。</p>"));
		server.on("View/OnlineService", r -> html("在线客服",
				"<p>常见问题</p><p>1. 多久有人接单？下单后附近的跑男会尽快接单。</p>"
						+ "<p>2. 如何取消订单？在我的订单中点击取消订单。</p><p>其他问题请拨打客服电话："
						+ store.hotline + "</p>"));
		server.on("View/couppond", r -> {
			Store.User u = store.user(r);
			if (u == null) return html("兑换券", "<p>请先登录</p>");
			StringBuilder b = new StringBuilder();
			for (Map<String, String> c : ProfileApi.mine(store.coupons, u)) {
				b.append("<p>").append(c.get("price")).append("元 ")
						.append("0".equals(c.get("full")) ? "通用劵" : "满" + c.get("full") + "元可用")
						.append(" 有效期：").append(c.get("start_time")).append(" 至 ").append(c.get("end_time"))
						.append("1".equals(c.get("state")) ? " 未使用" : " 已使用").append("</p>");
			}
			return html("兑换券", b.length() == 0 ? "<p>暂无优惠券</p>" : b.toString());
		});
		// A city is picked by opening okcity:/<name>/<lng>/<lat>, which weburlView hands back to the app.
		server.on("view/citylist", r -> {
			StringBuilder b = new StringBuilder("<p>定位城市：" + esc(r.get("cityname")) + "</p><p>当前城市："
					+ esc(r.get("curCity")) + "</p>");
			for (String[] c : CITIES) {
				b.append("<p><a href=\"okcity:/").append(URLEncoder.encode(c[0], StandardCharsets.UTF_8)).append('/')
						.append(c[1]).append('/').append(c[2]).append("\">").append(c[0]).append("</a></p>");
			}
			return html("城市选择", b.toString());
		});
		server.on("View/baojiaview", r -> html("保价说明",
				"<p>下单时可选择保价，保价费随订单支付。</p>"
						+ "<p>保价订单的物品在配送中丢失或损坏的，按用户申报的物品价值赔付；未保价的按跑腿费的三倍以内赔付。</p>"));
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width,initial-scale=1\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
