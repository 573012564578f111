/*
 * Stand-in for the app's backend HTTP API (AppContext.Interface, AppContext.AliPay): a small in-memory server on
 * a loopback port, for the tests and the start command. It answers the form POSTs the app sends with the
 * {"code","msg","data"} envelope, computing each answer from what was sent before (see Store and the *Api
 * classes), and serves the few View/... pages the app's WebViews open as plain HTML.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer {

	/** One endpoint: answers a request with the envelope map (or, for pages, an HTML string). */
	public interface Endpoint {
		Object handle(Request r);
	}

	/** A parsed request: the form fields (urlencoded, multipart or query string) and uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public String path;

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}
	}

	public final Store store = new Store(this);
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Gson gson = new Gson();
	private HttpServer http;
	/** The version and ads the tests may change. */
	public final ProfileApi profile;
	/** The address stores, for the tests to read. */
	public final AddressApi addresses;
	/** Orders, payments and coupons, with the runner's hooks for the tests. */
	public final OrderApi orders;
	/** The enterprise applications, with the platform's review for the tests. */
	public final EnterpriseApi enterprise;
	/** The takeaway (Ele.me) import, with the platform's hand-over for the tests. */
	public final WaimaiApi waimai;

	public ApiServer() {
		AccountApi account = new AccountApi(this);
		profile = new ProfileApi(this, account);
		addresses = new AddressApi(this);
		new PagesApi(this);
		orders = new OrderApi(this);
		enterprise = new EnterpriseApi(this);
		waimai = new WaimaiApi(this);
	}

	/** Registers an endpoint under its name after the API root, e.g. "Member/login" or "View/Aboutus". */
	public void on(String name, Endpoint e) {
		endpoints.put(name.toLowerCase(), e);
	}

	/** The endpoint registered under a name, for another name that answers the same. */
	Endpoint endpoint(String name) {
		return endpoints.get(name.toLowerCase());
	}

	public ApiServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public void stop() {
		if (http != null) http.stop(0);
	}

	/** Root of the server, e.g. http://127.0.0.1:PORT/ */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** What AppContext.Interface points at. */
	public String interfaceUrl() {
		return url() + "RunMan/Apifs/";
	}

	/** What AppContext.AliPay points at. */
	public String aliPayUrl() {
		return url() + "paomanage/manage.php/Notify/ZFBpay";
	}

	private void serve(HttpExchange ex) throws IOException {
		Request r = new Request();
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		for (String root : new String[] { "/RunMan/Apifs/", "/paomanage/manage.php/" }) {
			if (path.startsWith(root)) path = path.substring(root.length() - 1);
		}
		path = path.substring(1);
		r.path = path;
		byte[] file = store.uploads.get(path);
		if (file != null) {
			ex.sendResponseHeaders(200, file.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(file);
			}
			return;
		}
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
		}
		Endpoint e = endpoints.get(path.toLowerCase());
		Object answer;
		synchronized (store) {
			answer = e == null ? fail("未知接口: " + path) : e.handle(r);
		}
		boolean html = answer instanceof String;
		byte[] out = (html ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public static Map<String, Object> ok(String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", "1");
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	public static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", "0");
		m.put("msg", msg);
		return m;
	}

	/** The answer to an unknown or expired token. */
	public static Map<String, Object> expired() {
		Map<String, Object> m = fail("登录已过期，请重新登录");
		m.put("code", "-2");
		return m;
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart body on its boundary; parts with a filename are files, the others text fields. */
	private static void parseMultipart(byte[] body, String boundary, Request r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) r.files.put(name.group(1), bytes);
			else r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
