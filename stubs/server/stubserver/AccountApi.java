/*
 * Part of the stand-in backend (see ApiServer): SMS codes, register (with the new-user coupons), log in (phone +
 * code, phone + password, QQ, WeChat), the JPush registration id, password reset and the profile (Member/getUserInfo).
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.expired;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

class AccountApi {

	private final Store store;

	AccountApi(ApiServer server) {
		store = server.store;
		server.on("Common/sendCode", r -> {
			String phone = r.get("phone");
			if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
			if ("1".equals(r.get("type")) && store.byPhone(phone) != null) return fail("该手机号已注册");
			store.sendCode(phone, r.get("type"));
			return ok("发送成功", null);
		});
		server.on("Member/addMember", r -> {
			String phone = r.get("phone");
			if (store.byPhone(phone) != null) return fail("该手机号已注册");
			if (!store.useCode(phone, "1", r.get("code"))) return fail("验证码错误");
			Store.User u = store.newUser(phone);
			// new-user coupons (Member/mynewCoupon), shown on the first-login panel
			server.orders.giveCoupon(u, 10, 0);
			server.orders.giveCoupon(u, 5, 20);
			store.login(u);
			return ok("注册成功", loginData(u));
		});
		server.on("Member/login", r -> {
			Store.User u = store.byPhone(r.get("phone"));
			if (r.params.containsKey("password")) {
				if (u == null || u.password.isEmpty() || !u.password.equals(r.get("password")))
					return fail("手机号或密码错误");
			} else {
				if (u == null) return fail("该手机号未注册");
				if (!store.useCode(u.phone, "2", r.get("code"))) return fail("验证码错误");
			}
			u.phonetype = r.get("phonetype");
			store.login(u);
			return ok("登录成功", loginData(u));
		});
		server.on("Member/upregid", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			u.registrationid = r.get("registrationid");
			return ok("", null);
		});
		server.on("Thirdparty/QQ_login", r -> thirdParty(r.get("openid"), r.get("nickname"), r.get("iconurl"), true));
		server.on("Member/editPassword", r -> {
			Store.User u = store.byPhone(r.get("phone"));
			if (u == null) return fail("该手机号未注册");
			if (r.get("newPassword").length() < 6) return fail("密码至少6位");
			if (!store.useCode(u.phone, "2", r.get("code"))) return fail("验证码错误");
			u.password = r.get("newPassword");
			return ok("修改成功", null);
		});
		server.on("Member/getUserInfo", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("id", u.id);
			d.put("photo", u.photo);
			d.put("nick", u.nick);
			d.put("sex", u.sex);
			d.put("birthday", u.birthday);
			d.put("phone", u.phone);
			d.put("phoneNumber", store.hotline);
			d.put("money", Store.money(u.money));
			d.put("couponCount", String.valueOf(store.coupons(u)));
			d.put("incode", u.incode);
			d.put("integral", String.valueOf(u.completed));
			List<Map<String, String>> system = new ArrayList<>();
			for (double base : new double[] { OrderApi.BASE, OrderApi.ENTERPRISE_BASE }) {
				Map<String, String> m = new HashMap<>();
				m.put("val", BigDecimal.valueOf(base).stripTrailingZeros().toPlainString());
				system.add(m);
			}
			d.put("system", system);
			return ok("", d);
		});
	}

	/** Finds or makes the user of a QQ or WeChat identity and logs it in. */
	Object thirdParty(String openid, String nickname, String icon, boolean qq) {
		if (openid.isEmpty()) return fail("授权失败");
		Store.User u = null;
		for (Store.User x : store.users.values()) {
			if (openid.equals(qq ? x.qqOpenid : x.wxOpenid)) u = x;
		}
		if (u == null) {
			u = store.newUser("");
			if (qq) u.qqOpenid = openid;
			else u.wxOpenid = openid;
			u.nick = nickname;
			u.photo = icon;
		}
		store.login(u);
		return ok("登录成功", loginData(u));
	}

	private Map<String, Object> loginData(Store.User u) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("id", u.id);
		d.put("token", u.token);
		d.put("type", u.type);
		d.put("logintimes", String.valueOf(u.logintimes));
		d.put("couponnum", String.valueOf(store.coupons(u)));
		d.put("enterprise", u.enterprise);
		return d;
	}
}
