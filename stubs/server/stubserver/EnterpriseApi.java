/*
 * Part of the stand-in backend (see ApiServer): the enterprise (merchant) application, Member/enterprise. The
 * application is kept on the user (Store.User.enterprise, which the login answer carries) with its state: "1" under
 * review, "2" approved (the user becomes type "3", the enterprise edition), "3" rejected. A complete application
 * (every field and the four photos) is approved as it is submitted; any other waits for review().
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.ApiServer.expired;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

public class EnterpriseApi {

	private static final String[] FIELDS = { "name", "address", "phone", "lon", "lat", "pinlei", "deaddress",
			"identity", "address_b", "realname", "type" };
	private static final String[] PHOTOS = { "zhengimg", "fanimg", "logoimg", "license" };

	private final Store store;

	EnterpriseApi(ApiServer server) {
		store = server.store;
		server.on("Member/enterprise", r -> {
			Store.User u = store.user(r);
			if (u == null) return expired();
			if (!store.useCode(r.get("phone"), "2", r.get("code"))) return fail("验证码错误");
			Map<String, String> e = new LinkedHashMap<>();
			e.put("id", store.nextId());
			e.put("uid", u.id);
			boolean complete = true;
			for (String k : FIELDS) {
				String v = r.get(k).trim();
				complete &= !v.isEmpty() && !"null".equals(v);
				e.put(k, v);
			}
			for (String k : PHOTOS) {
				byte[] photo = r.files.get(k);
				complete &= photo != null && photo.length > 0;
				e.put(k, photo == null ? "" : store.upload(photo));
			}
			String[] region = e.get("address").split(" ");
			e.put("city", region.length > 1 ? region[1] : "");
			e.put("time", Store.now());
			e.put("state", "1");
			u.enterprise = e;
			if (complete) review(u, true);
			return ok(complete ? "申请已通过，重新登录后进入企业版" : "申请已提交，请等待审核", null);
		});
	}

	/** The platform's review of the user's application: approved (the enterprise edition) or rejected. */
	public void review(Store.User u, boolean approve) {
		synchronized (store) {
			u.enterprise.put("state", approve ? "2" : "3");
			if (approve) u.type = "3";
		}
	}
}
