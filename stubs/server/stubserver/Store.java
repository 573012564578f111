/*
 * Part of the stand-in backend (see ApiServer): the in-memory accounts the other parts share: users, tokens, SMS
 * codes, the balance ledger, messages and uploaded files.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

	public static class User {
		public String id, phone, password = "", token = "", qqOpenid = "", wxOpenid = "";
		public String nick = "", photo = "", sex = "0", birthday = "", type = "1", incode, inviter = "";
		public String registrationid = "", phonetype = "";
		public double money;
		public int logintimes, completed;
		/** The enterprise (merchant) application, once submitted: its fields as the login answer carries them. */
		public Map<String, String> enterprise;
	}

	private final ApiServer server;
	public final Map<String, User> users = new LinkedHashMap<>();
	/** "phone/type" → the last SMS code sent and when it expires. */
	public final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> codeExpiry = new HashMap<>();
	public final Map<String, byte[]> uploads = new HashMap<>();
	/** Balance ledger rows and messages, newest last: maps as the app reads them. */
	public final List<Map<String, String>> ledger = new ArrayList<>();
	public final List<Map<String, String>> messages = new ArrayList<>();
	/** The users' coupons: id, uid, price, full, start_time, end_time, state ("1" unused, "2" used). */
	public final List<Map<String, String>> coupons = new ArrayList<>();
	public String hotline = "4000000000";
	private final Random random = new Random();
	private int nextId = 1;

	Store(ApiServer server) {
		this.server = server;
	}

	public String nextId() {
		return String.valueOf(nextId++);
	}

	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The user of the request's token, or null when the token is unknown. */
	public User user(ApiServer.Request r) {
		String token = r.get("token");
		if (token.isEmpty()) return null;
		for (User u : users.values()) {
			if (token.equals(u.token)) return u;
		}
		return null;
	}

	public User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) return u;
		}
		return null;
	}

	public User newUser(String phone) {
		User u = new User();
		u.id = nextId();
		u.phone = phone;
		u.nick = phone.length() > 4 ? "用户" + phone.substring(phone.length() - 4) : "用户" + u.id;
		u.incode = String.valueOf(100000 + random.nextInt(900000));
		users.put(u.id, u);
		return u;
	}

	/** Makes and keeps a 6-digit code for the phone and purpose; printed to the log instead of sent. */
	public String sendCode(String phone, String type) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone + "/" + type, code);
		codeExpiry.put(phone + "/" + type, System.currentTimeMillis() + 10 * 60 * 1000);
		System.out.println("[stub server] SMS code for " + phone + " (type " + type + "): " + code);
		return code;
	}

	/** True once for the code last sent to the phone for that purpose, within ten minutes. */
	public boolean useCode(String phone, String type, String code) {
		boolean ok = !code.isEmpty() && code.equals(codes.get(phone + "/" + type))
				&& System.currentTimeMillis() < codeExpiry.get(phone + "/" + type);
		if (ok) codes.remove(phone + "/" + type);
		return ok;
	}

	public String login(User u) {
		u.token = Long.toHexString(random.nextLong()) + u.id;
		u.logintimes++;
		return u.token;
	}

	/** Moves the balance by amount and records it in the ledger (type "1" in, "2" out). */
	public void record(User u, double amount, String msg) {
		u.money += amount;
		Map<String, String> row = new LinkedHashMap<>();
		row.put("id", nextId());
		row.put("uid", u.id);
		row.put("type", amount >= 0 ? "1" : "2");
		row.put("price", money(Math.abs(amount)));
		row.put("msg", msg);
		row.put("time", now());
		ledger.add(row);
	}

	public void message(User u, String title, String msg) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("id", nextId());
		row.put("uid", u.id);
		row.put("title", title);
		row.put("msg", msg);
		row.put("time", now());
		messages.add(row);
	}

	/** How many unused coupons the user holds. */
	public int coupons(User u) {
		int n = 0;
		for (Map<String, String> c : coupons) {
			if (u.id.equals(c.get("uid")) && "1".equals(c.get("state"))) n++;
		}
		return n;
	}

	/** Keeps an uploaded file and answers the URL it is served at. */
	public String upload(byte[] data) {
		String name = "upload/" + nextId() + ".jpg";
		uploads.put(name, data);
		return server.url() + name;
	}

	public static String money(double v) {
		return String.format(java.util.Locale.US, "%.2f", v);
	}
}
