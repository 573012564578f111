package com.lorlania.paotui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.fail;

/** Runs each test against a fresh stub API server, with AppContext pointed at it as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new ApiServer().start(0);
		AppContext.Interface = server.interfaceUrl();
		AppContext.AliPay = server.aliPayUrl();
		// One request at a time, so the answers reach the app in the order it asked (a test waits for the last one).
		AbstractAjaxCallback.setNetworkLimit(1);
	}

	@org.junit.After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive on it), or fails. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** Waits until the app has no request queued or under way (AQuery's pool) and its answers have been handled. */
	public static void settle() {
		int[] quiet = { 0 };
		waitFor("the app's requests", () -> {
			quiet[0] = pending() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
			return quiet[0] > 2;
		});
	}

	/** Waits for the condition without running the main looper (no answer reaches the app meanwhile). */
	public static void poll(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** How many of the app's requests are queued or under way (AQuery's pool). */
	public static long pending() {
		try {
			Field f = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
			f.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
			return pool == null ? 0 : pool.getTaskCount() - pool.getCompletedTaskCount();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the given one started, or null. */
	public static Intent nextStarted(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	/** Waits until the activity finishes and answers the screen it started, checking it is the given one. */
	public static Intent landsOn(Activity a, Class<?> next) {
		waitFor(next.getSimpleName(), a::isFinishing);
		Intent i = nextStarted(a);
		org.junit.Assert.assertEquals(next.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A user whose token the app holds, as after logging in. */
	protected Store.User loggedIn(String phone) {
		Store.User u = server.store.newUser(phone);
		PreferenceUtil.setStringValue(app(), "token", server.store.login(u));
		PreferenceUtil.setBooleanValue(app(), "isLogin", true);
		return u;
	}

	/** Waits for the SMS code the server sent to the phone for that purpose (the app's "type") and answers it. */
	protected String smsCode(String phone, String type) {
		waitFor("the SMS code", () -> server.store.codes.containsKey(phone + "/" + type));
		return server.store.codes.get(phone + "/" + type);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** What the server serves at a URL a WebView was given (Robolectric's WebView does not fetch). */
	public static String fetch(String url) throws IOException {
		try (InputStream in = new URL(URI.create(url).toASCIIString()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
