/*
 * Part of the stand-in backend (see ApiServer): the profile (Member/editUserInfo, Member/editPhone), binding a
 * phone to a QQ or WeChat account (Common/MergeAccount), WeChat login, ads, messages, invites, the balance ledger
 * and the app version check.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.expired;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

public class ProfileApi {

	/** A plain orange 40x15 PNG: the picture of every ad that names none. */
	private static final byte[] BANNER = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACgAAAAPCAIAAAAZNRq0"
			+ "AAAAH0lEQVR42mP438MwIIhh1OJRi0ctHrV41OJRiwedxQDvp532jo9zrwAAAABJRU5ErkJggg==");

	/** The current app version offered by Common/VersionUpdate (the manifest says 1.0); tests may change them. */
	public String version = "1.0", versionUrl = "", versionMsg = "";
	/**
	 * The ads of Member/getpicav: slot (1 帮我送 banner, 2 帮我买 banner, 3 home poster, 4 rating page), city
	 * ("" every city), img ("" the plain banner), url ("" none; without http it is a page of this server).
	 */
	public final List<Map<String, String>> ads = new ArrayList<>();

	private final ApiServer server;
	private final Store store;
	private String banner;

	ProfileApi(ApiServer server, AccountApi account) {
		this.server = server;
		store = server.store;
		ad("1", "", "");
		ad("2", "", "");
		ad("3", "", "View/Aboutus");
		ad("4", "", "");
		server.on("Member/editUserInfo", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (r.params.containsKey("nick")) {
				if (r.get("nick").trim().isEmpty()) return fail("昵称不能为空");
				u.nick = r.get("nick").trim();
			}
			if (r.params.containsKey("sex")) u.sex = r.get("sex");
			if (r.params.containsKey("birthday")) {
				if (!u.birthday.isEmpty()) return fail("生日已设置,不能修改");
				u.birthday = r.get("birthday");
			}
			if (r.files.containsKey("photo")) u.photo = store.upload(r.files.get("photo"));
			return ok("修改成功", null);
		});
		server.on("Member/editPhone", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (store.byPhone(r.get("phone")) != null) return fail("该手机号已绑定账号");
			if (!store.useCode(r.get("phone"), "2", r.get("code"))) return fail("验证码错误");
			u.phone = r.get("phone");
			return ok("修改成功", null);
		});
		server.on("Common/MergeAccount", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (u.qqOpenid.isEmpty() && u.wxOpenid.isEmpty()) return fail("该账号不是第三方登录账号");
			if (!store.useCode(r.get("phone"), "2", r.get("code"))) return fail("验证码错误");
			Store.User v = store.byPhone(r.get("phone"));
			if (v == null) {
				u.phone = r.get("phone");
			} else if (v != u) {
				// The phone number already has an account: the third-party identities, balance and
				// coupons move into that account, and the third-party account is closed.
				if (!u.qqOpenid.isEmpty()) v.qqOpenid = u.qqOpenid;
				if (!u.wxOpenid.isEmpty()) v.wxOpenid = u.wxOpenid;
				if (u.money != 0) store.record(v, u.money, "账户合并");
				for (Map<String, String> c : store.coupons) {
					if (u.id.equals(c.get("uid"))) c.put("uid", v.id);
				}
				store.users.remove(u.id);
				u = v;
			}
			boolean qq = u.wxOpenid.isEmpty();
			return account.thirdParty(qq ? u.qqOpenid : u.wxOpenid, "", "", qq);
		});
		// The stand-in has no WeChat to ask: the code stands for the identity WeChat would give for it.
		server.on("Thirdparty/WX_login", r -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> answer = (Map<String, Object>) account.thirdParty(r.get("code"), "微信用户", "", false);
			@SuppressWarnings("unchecked")
			Map<String, Object> d = (Map<String, Object>) answer.get("data");
			if (d != null) {
				Store.User u = store.users.get(d.get("id"));
				u.phonetype = r.get("phonetype");
				d.put("phone", u.phone);
			}
			return answer;
		});
		server.on("Member/getpicav", r -> {
			if (store.user(r) == null) return expired();
			Map<String, String> found = null;
			for (Map<String, String> a : ads) {
				if (!a.get("slot").equals(r.get("id"))) continue;
				if (a.get("city").equals(r.get("city")) || a.get("city").isEmpty() && found == null) found = a;
			}
			if (found == null) return fail("暂无广告");
			if (banner == null) banner = store.upload(BANNER);
			String url = found.get("url");
			Map<String, String> d = new LinkedHashMap<>();
			d.put("img", found.get("img").isEmpty() ? banner : found.get("img"));
			d.put("url", url.isEmpty() || url.startsWith("http") ? url : server.interfaceUrl() + url);
			return ok("", d);
		});
		server.on("Member/msgList", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			return ok("", page(mine(store.messages, u), r));
		});
		server.on("Member/ShareLinks", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, String> d = new LinkedHashMap<>();
			d.put("links", server.interfaceUrl() + "View/Aboutus?incode=" + u.incode);
			d.put("sharetitle", "邀请你一起用跑腿");
			d.put("sharecon", "同城跑腿，帮买帮送。注册时填写我的邀请码 " + u.incode + "，我们都能得到优惠券");
			return ok("", d);
		});
		server.on("Member/InvitationCoupon", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (!u.inviter.isEmpty()) return fail("您已填写过邀请码");
			if (r.get("incode").equals(u.incode)) return fail("不能填写自己的邀请码");
			Store.User inviter = null;
			for (Store.User x : store.users.values()) {
				if (x.incode.equals(r.get("incode"))) inviter = x;
			}
			if (inviter == null) return fail("邀请码不存在");
			u.inviter = inviter.id;
			for (Store.User x : new Store.User[] { u, inviter }) {
				server.orders.giveCoupon(x, 5, 0);
				store.message(x, "邀请奖励", "邀请码 " + inviter.incode + " 使用成功，你和好友各得一张5元优惠券");
			}
			return ok("领取成功", null);
		});
		server.on("Member/accountInfo", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("money", Store.money(u.money));
			d.put("list", page(mine(store.ledger, u), r));
			return ok("", d);
		});
		server.on("Common/VersionUpdate", r -> {
			if (version.equals(r.get("editionhao"))) return fail("已是最新版本");
			Map<String, String> d = new LinkedHashMap<>();
			d.put("url", versionUrl);
			d.put("editionhao", version);
			return ok(versionMsg, d);
		});
	}

	private void ad(String slot, String city, String url) {
		Map<String, String> a = new LinkedHashMap<>();
		a.put("slot", slot);
		a.put("city", city);
		a.put("img", "");
		a.put("url", url);
		ads.add(a);
	}

	/** The user's rows of a shared list, newest first. */
	static List<Map<String, String>> mine(List<Map<String, String>> rows, Store.User u) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> row : rows) {
			if (u.id.equals(row.get("uid"))) out.add(0, row);
		}
		return out;
	}

	/** The request's page ("page" from 1) of rows, 10 to a page. */
	static <T> List<T> page(List<T> rows, ApiServer.Request r) {
		int p = r.get("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.get("page")));
		int from = Math.min(rows.size(), (p - 1) * 10);
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + 10)));
	}
}
