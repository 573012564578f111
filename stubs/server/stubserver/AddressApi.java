/*
 * Part of the stand-in backend (see ApiServer): the two address stores: the old receiving addresses
 * (Member/myAddress ...) and "my addresses": the home and company slots and the list, which holds the places
 * starred in the map picker (Member/addfavion, Member/myfavaddress) and shows them with the contact the user adds
 * (Member/editfaviaddress, "补充联系方式"); Member/canfavion removes from the list.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.expired;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;
import static stubserver.ProfileApi.mine;
import static stubserver.ProfileApi.page;

public class AddressApi {

	private final Store store;
	/** id, uid, address, detailed_address, lat, lng. */
	private final List<Map<String, String>> addresses = new ArrayList<>();
	/** id, uid, type ("1" home, "2" company, "" the list), addressname (place), address (street), receipt_floor, name, phone, lat, lng. */
	private final List<Map<String, String>> saved = new ArrayList<>();

	AddressApi(ApiServer server) {
		store = server.store;
		server.on("Member/myAddress", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			return ok("", page(mine(addresses, u), r));
		});
		server.on("Member/addAddress", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			addresses.add(row(u, r, "address", "detailed_address", "lat", "lng"));
			return ok("添加成功", null);
		});
		server.on("Member/deleteAddress", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			return remove(addresses, u, r.get("id")) ? ok("删除成功", null) : fail("地址不存在");
		});
		server.on("Member/mynewaddress", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			Map<String, Object> d = new LinkedHashMap<>();
			for (Map<String, String> a : mine(saved, u)) {
				if (a.get("type").equals("1")) d.put("home", a);
				else if (a.get("type").equals("2")) d.put("company", a);
			}
			d.put("list", page(list(u), r));
			return ok("", d);
		});
		// Home and company are replaced: the app adds again when one is already set.
		server.on("Member/addnewaddress", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (missing(r, "addressname")) return fail("请填写地址、联系人和电话");
			String type = r.get("type").equals("1") || r.get("type").equals("2") ? r.get("type") : "";
			if (!type.isEmpty()) saved.removeIf(a -> a.get("uid").equals(u.id) && a.get("type").equals(type));
			Map<String, String> a = row(u, r, "addressname", "address", "receipt_floor", "name", "phone", "lat", "lng");
			a.put("type", type);
			saved.add(a);
			return ok("保存成功", null);
		});
		// The app sends this one's place name as "address" and the street as "addressname": swapped back here.
		server.on("Member/editfaviaddress", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (missing(r, "address")) return fail("请填写地址、联系人和电话");
			for (Map<String, String> a : mine(saved, u)) {
				if (!a.get("id").equals(r.get("id"))) continue;
				a.put("addressname", r.get("address"));
				a.put("address", r.get("addressname"));
				for (String k : new String[] { "receipt_floor", "name", "phone", "lat", "lng" }) a.put(k, r.get(k));
				return ok("修改成功", null);
			}
			return fail("地址不存在");
		});
		server.on("Member/canfavion", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			return remove(saved, u, r.get("id")) ? ok("删除成功", null) : fail("地址不存在");
		});
		// The app reads "data" without looking at the code, so it is always there.
		server.on("Member/myfavaddress", r -> {
			Store.User u = store.user(r);
			Map<String, Object> answer = u == null ? expired() : ok("", list(u));
			answer.putIfAbsent("data", new ArrayList<>());
			return answer;
		});
		// A toggle: the app stars and unstars a place with the same call, keyed by the place name.
		server.on("Member/addfavion", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			for (Map<String, String> a : list(u)) {
				if (a.get("addressname").equals(r.get("addressname"))) {
					saved.remove(a);
					return ok("已取消收藏", null);
				}
			}
			Map<String, String> a = row(u, r, "addressname", "address", "receipt_floor", "name", "phone", "lat", "lng");
			a.put("type", "");
			saved.add(a);
			return ok("收藏成功", null);
		});
	}

	/** The user's old receiving addresses, newest first. */
	public List<Map<String, String>> book(Store.User u) {
		return mine(addresses, u);
	}

	/** The user's "my addresses" (home "1", company "2" and the list ""), newest first. */
	public List<Map<String, String>> saved(Store.User u) {
		return mine(saved, u);
	}

	/** The user's list (neither home nor company), newest first. */
	private List<Map<String, String>> list(Store.User u) {
		List<Map<String, String>> list = mine(saved, u);
		list.removeIf(a -> !a.get("type").isEmpty());
		return list;
	}

	/** A new row of the user with a fresh id and the request's fields. */
	private Map<String, String> row(Store.User u, ApiServer.Request r, String... keys) {
		Map<String, String> a = new LinkedHashMap<>();
		a.put("id", store.nextId());
		a.put("uid", u.id);
		for (String k : keys) a.put(k, r.get(k));
		return a;
	}

	private static boolean remove(List<Map<String, String>> rows, Store.User u, String id) {
		return rows.removeIf(a -> a.get("uid").equals(u.id) && a.get("id").equals(id));
	}

	/** True when the place name (under that key) or the contact is left empty. */
	private static boolean missing(ApiServer.Request r, String place) {
		return r.get(place).isEmpty() || r.get("name").isEmpty() || r.get("phone").isEmpty();
	}
}
