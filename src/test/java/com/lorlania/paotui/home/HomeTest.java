/*
 * Tests the personal home screen HomeDrawActivity against the stub server: location and city, the
 * city page, the drawer, first-run choices, the poster, version and coupon dialogs, pushed
 * messages, the notification prompt and exit on double back. Before each test the location
 * permissions are granted and a user is logged in; tests that need the permission prompt deny them
 * again. home() starts the screen as the login screen would, while helpers find showing dialogs,
 * read started intents and follow a link in the city page's WebView. Most child screens are not
 * run: the test checks the intent they would get or hands their result back directly.
 */
package com.lorlania.paotui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.*;
import com.lorlania.paotui.dialog.ChatDialog;
import com.lorlania.paotui.dialog.HaibaoDialog;
import com.lorlania.paotui.dialog.ImgDilog;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

	/**
	 * Granted by logIn before every test; several tests deny them first to reach the permission
	 * prompt.
	 */
	static final String[] LOCATION = { Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE };

	Store.User user;

	@Before
	public void logIn() {
		shadowOf(app()).grantPermissions(LOCATION);
		// Tests change this stub user's fields before starting the screen so that its profile
		// requests return them.
		user = loggedIn("13800000001");
	}

	/** Starts the home screen as LoginActivity does for a personal user. */
	HomeDrawActivity home(String logintimes, String couponnum) {
		// Tests pass logintimes "1" where they use the first-run panel and "3" elsewhere;
		// couponnum "2" is used by the test expecting the coupon image dialog.
		Intent i = new Intent(app(), HomeDrawActivity.class).putExtra("type", user.type)
				.putExtra("logintimes", logintimes).putExtra("couponnum", couponnum);
		return Robolectric.buildActivity(HomeDrawActivity.class, i).setup().get();
	}

	/** The home screen once its first fix is shown (the location permission was granted before). */
	HomeDrawActivity located(String logintimes) {
		HomeDrawActivity home = home(logintimes, "0");
		// The label starts as the prefix alone; any longer text means a place name was appended.
		waitFor("the position", () -> text(home, R.id.tv_dingwei).length() > "当前位置: ".length());
		return home;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The showing dialog of that class, or null. */
	static <T extends Dialog> T shown(Class<T> type) {
		// Dismissed dialogs stay in the shown list, so isShowing is checked; the first match in
		// list order wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) return type.cast(d);
		}
		return null;
	}

	static String started(Activity a) {
		// Consumes the next started intent, so each call must follow the click it checks.
		return nextStarted(a).getComponent().getClassName();
	}

	@Test
	public void showsMyPositionAndFollowsTheMap() {
		shadowOf(app()).denyPermissions(LOCATION);
		HomeDrawActivity home = home("3", "0");
		// the user grants the location permission the screen asks for
		shadowOf(app()).grantPermissions(LOCATION);
		// new int[3] holds zeros, which is PERMISSION_GRANTED for each of the three permissions.
		home.onRequestPermissionsResult(100, LOCATION, new int[3]);
		waitFor("the position", () -> "当前位置: 鸿福广场".equals(text(home, R.id.tv_dingwei)));
		assertEquals("东莞市", text(home, R.id.tv_title));
		assertEquals("东莞市", PreferenceUtil.getStringValue(home, "selectcity"));
		assertTrue(text(home, R.id.tv_suiji).matches("附近有\\d+位跑男.*"));

		((TextureMapView) home.findViewById(R.id.bmapView)).getMap()
				.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(23.0460, 113.7510)));
		waitFor("the new place", () -> "当前位置: 莞城人民公园".equals(text(home, R.id.tv_dingwei)));
		// The new centre's latitude 23.0460 is stored as "23.05".
		assertEquals("23.05", PreferenceUtil.getStringValue(home, "PTlat"));
	}

	/** Opens the city page from the title, taps the city there and hands the page's answer back; answers the page. */
	weburlView pickCity(HomeDrawActivity home, String city) throws Exception {
		click(home, R.id.tv_title);
		Intent open = nextStarted(home);
		weburlView web = Robolectric.buildActivity(weburlView.class, open).setup().get();
		WebView view = web.findViewById(R.id.web_view);
		// Fetches the HTML of the URL the WebView loaded and takes the href of the link whose text
		// is the city.
		Matcher link = Pattern.compile("href=\"([^\"]+)\">" + city + "<").matcher(fetch(shadowOf(view).getLastLoadedUrl()));
		assertTrue(link.find());
		// the user taps the city: the page navigates to okcity:/...
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
		assertTrue(web.isFinishing());
		shadowOf(home).receiveResult(open, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		return web;
	}

	/** Granted at the first run's prompt, the location is taken once: a city picked later stays. */
	@Test
	public void keepsAPickedCityAfterTheFirstRunsPrompt() throws Exception {
		shadowOf(app()).denyPermissions(LOCATION);
		HomeDrawActivity home = home("3", "0");
		shadowOf(app()).grantPermissions(LOCATION);
		home.onRequestPermissionsResult(100, LOCATION, new int[3]);
		waitFor("the position", () -> "当前位置: 鸿福广场".equals(text(home, R.id.tv_dingwei)));
		shadowOf(home).clearNextStartedActivities(); // the permission prompt
		pickCity(home, "广州市");
		// Runs main-thread work posted up to 6 s ahead, so a delayed location update has its
		// chance to overwrite the picked city.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		settle();
		assertEquals("广州市", text(home, R.id.tv_title));
		assertEquals("广州市", PreferenceUtil.getStringValue(home, "selectcity"));
	}

	@Test
	public void switchesCity() throws Exception {
		HomeDrawActivity home = located("3");
		weburlView web = pickCity(home, "广州市");
		assertEquals("城市选择", web.getIntent().getStringExtra("titles"));
		assertEquals("城市选择", text(web, R.id.tv_title));
		assertEquals(server.interfaceUrl() + "view/citylist?cityname=东莞市&t=" + user.token
				+ "&curCity=东莞市&v=2130&ctype=1", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		// After the pick the map moves to the new city and the position label follows it.
		waitFor("the map there", () -> "当前位置: 天河城南商务楼".equals(text(home, R.id.tv_dingwei)));
		assertEquals("广州市", text(home, R.id.tv_title));
		assertEquals("广州市", PreferenceUtil.getStringValue(home, "selectcity"));
		assertEquals("23.135308", PreferenceUtil.getStringValue(home, "selectcitylat"));
	}

	@Test
	public void drawerShowsMyProfileAndOpensEachScreen() {
		user.nick = "小王";
		// The balance of 25.00, the coupon count of 1 and the member level asserted below come
		// from these values.
		user.completed = 12;
		server.store.record(user, 25, "充值");
		server.orders.giveCoupon(user, 5, 0);
		user.photo = server.store.upload(java.util.Base64.getDecoder().decode( // a 40x15 PNG
				"iVBORw0KGgoAAAANSUhEUgAAACgAAAAPCAIAAAAZNRq0AAAAH0lEQVR42mP438MwIIhh1OJRi0ctHrV41OJRiwedxQDvp532jo9zrwAAAABJRU5ErkJggg=="));
		HomeDrawActivity home = located("3");
		waitFor("the profile", () -> "小王".equals(text(home, R.id.tv_name)));
		ImageView avatar = home.findViewById(R.id.img_touxiang);
		// The avatar loads asynchronously; a width of 40 shows it is the uploaded picture, not a
		// default drawable.
		waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);
		assertEquals("25.00", text(home, R.id.tv_money));
		assertEquals("1", text(home, R.id.tv_youhui));
		assertEquals("白金会员", text(home, R.id.tv_h_member_name));

		click(home, R.id.img_left);
		click(home, R.id.ll_yuer);
		Intent balance = nextStarted(home);
		// The balance is passed to the account screen as the formatted string.
		assertEquals("25.00", balance.getStringExtra("money"));
		click(home, R.id.tv_kefu);
		assertEquals(server.store.hotline, nextStarted(home).getStringExtra("phoneNumber"));
		click(home, R.id.tv_qiyeban);
		assertEquals("东莞市", nextStarted(home).getStringExtra("city"));
		// ids[i] must start screens[i], so both arrays keep the same length and order.
		int[] ids = { R.id.ll_youhuijuan, R.id.ll_home, R.id.tv_muolder, R.id.tv_newaction, R.id.tv_coupouling,
				R.id.tv_myaddress, R.id.tv_set, R.id.tv_recommend_user, R.id.tv_recommend_run, R.id.tv_buy,
				R.id.tv_ride };
		Class<?>[] screens = { CouponActivity.class, MembershipActivity.class, MyOrderActivity.class,
				LatestActivity.class, CouponlingActivity.class, NewmyaddressActivity.class, SetActivity.class,
				InviteFriendsActivity.class, InviteRunManActivity.class, NeworderfabuActivity.class,
				NeworderbsongActvity.class };
		for (int i = 0; i < ids.length; i++) {
			click(home, ids[i]);
			assertEquals(screens[i].getName(), started(home));
		}
	}

	@Test
	public void firstLoginAsIndividualShowsTheNewUserCoupons() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.ed_phone, "13800000002");
		click(reg, R.id.tv_verification);
		// Registration reads the code kind "1", where logins use "2".
		type(reg, R.id.ed_verification, smsCode("13800000002", "1"));
		click(reg, R.id.btn_denglu);
		waitFor("the home screen", reg::isFinishing);
		HomeDrawActivity home = Robolectric.buildActivity(HomeDrawActivity.class, nextStarted(reg)).setup().get();
		// A fresh registration shows the first-run panel offering individual or merchant.
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_first).getVisibility());

		click(home, R.id.tv_individual);
		assertEquals(View.GONE, home.findViewById(R.id.rl_first).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_youhuiquan_first_login).getVisibility());
		RecyclerView list = home.findViewById(R.id.rv_first_login_youhuiquan);
		// The coupons load asynchronously after the individual choice.
		waitFor("the coupons", () -> list.getAdapter().getItemCount() == 2);
		assertEquals("5 满20元可用", coupon(list, 0));
		assertEquals("10 通用劵", coupon(list, 1));
		click(home, R.id.im_know);
		assertEquals(View.GONE, home.findViewById(R.id.rl_youhuiquan_first_login).getVisibility());
	}

	@SuppressWarnings("unchecked")
	static String coupon(RecyclerView list, int position) {
		// Binds a new holder outside any layout so one item can be read without scrolling.
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
		RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
		a.bindViewHolder(h, position);
		return ((TextView) h.itemView.findViewById(R.id.tv_money)).getText() + " "
				+ ((TextView) h.itemView.findViewById(R.id.tv_tiaojian)).getText();
	}

	@Test
	public void firstLoginAsMerchantAppliesThenShowsTheCoupons() {
		HomeDrawActivity home = located("1");
		click(home, R.id.tv_merchant);
		Intent apply = nextStarted(home);
		assertEquals(EnterpriseActivity.class.getName(), apply.getComponent().getClassName());
		// first="1" marks an application coming from the first-run panel, which hides at once.
		assertEquals("1", apply.getStringExtra("first"));
		assertEquals("东莞市", apply.getStringExtra("city"));
		assertEquals(View.GONE, home.findViewById(R.id.rl_first).getVisibility());
		// EnterpriseActivity answers a successful application with RESULT_OK
		shadowOf(home).receiveResult(apply, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_youhuiquan_first_login).getVisibility());
	}

	/** Before any fix (location refused), my orders, the enterprise entry and the merchant choice still open. */
	@Test
	public void opensOrdersAndTheEnterpriseScreenBeforeAnyFix() {
		shadowOf(app()).denyPermissions(LOCATION);
		HomeDrawActivity home = home("1", "0");
		shadowOf(home).clearNextStartedActivities(); // the permission prompt
		click(home, R.id.tv_muolder);
		Intent orders = nextStarted(home);
		assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
		Robolectric.buildActivity(MyOrderActivity.class, orders).setup();
		settle();

		click(home, R.id.tv_qiyeban);
		Intent enterprise = nextStarted(home);
		assertEquals(EnterpriseActivity.class.getName(), enterprise.getComponent().getClassName());
		// Before any location the enterprise entry still opens, without a city, and asks the user
		// to retry after locating.
		assertNull(enterprise.getStringExtra("city"));
		assertEquals("请获取定位后重试", ShadowToast.getTextOfLatestToast());
		click(home, R.id.tv_merchant);
		Intent apply = nextStarted(home);
		assertEquals(EnterpriseActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals("1", apply.getStringExtra("first"));
		assertNull(apply.getStringExtra("city"));
		assertEquals(View.GONE, home.findViewById(R.id.rl_first).getVisibility());
	}

	@Test
	public void posterOfMyCityOpensItsLink() throws Exception {
		Map<String, String> ad = new LinkedHashMap<>();
		ad.put("slot", "3");
		ad.put("city", "广州市");
		ad.put("img", "");
		ad.put("url", "View/useNotice");
		server.profile.ads.add(ad);
		// The selected city is preset to the ad's city so the poster applies on start.
		PreferenceUtil.setStringValue(app(), "selectcity", "广州市");
		HomeDrawActivity home = home("3", "0");
		waitFor("the poster", () -> shown(HaibaoDialog.class) != null);
		HaibaoDialog poster = shown(HaibaoDialog.class);
		ImageView img = poster.findViewById(R.id.img_tu);
		waitFor("the poster image", () -> img.getDrawable() != null);
		// img_de closes the poster; img_right in the title bar shows the same dialog again.
		poster.findViewById(R.id.img_de).performClick();
		assertFalse(poster.isShowing());

		click(home, R.id.img_right);
		assertTrue(poster.isShowing());
		img.performClick();
		Intent page = nextStarted(home);
		assertEquals(weburlView.class.getName(), page.getComponent().getClassName());
		// The ad's relative URL is prefixed with the interface URL; fetching it shows the page
		// exists on the stub server.
		assertEquals(server.interfaceUrl() + "View/useNotice", page.getStringExtra("url"));
		assertTrue(fetch(page.getStringExtra("url")).contains("用户协议"));
	}

	@Test
	public void offersTheNewVersion() {
		server.profile.version = "1.1";
		server.profile.versionUrl = server.url() + "paotui-1.1.apk";
		server.profile.versionMsg = "修复了已知问题";
		HomeDrawActivity home = home("3", "0");
		// The offer is the one shown AlertDialog that is not a request's ProgressDialog.
		AlertDialog[] found = { null };
		waitFor("the offer", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		AlertDialog offer = found[0];
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		assertEquals("修复了已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button posted, which starts the download intent.
		ShadowLooper.idleMainLooper();
		Intent download = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.profile.versionUrl, download.getDataString());
	}

	@Test
	public void couponImageLeadsToAnOrderWithACoupon() {
		server.orders.giveCoupon(user, 10, 0);
		server.orders.giveCoupon(user, 5, 20);
		HomeDrawActivity home = home("3", "2");
		// The phone preference is written once the profile has loaded, after which the coupon
		// image dialog is read.
		waitFor("the profile", () -> "13800000001".equals(PreferenceUtil.getStringValue(home, "phone")));
		shown(ImgDilog.class).findViewById(R.id.img_tu).performClick();
		Intent pick = nextStarted(home);
		// Picking a coupon in this picker starts ReleaseOrderActivity with the user's phone and
		// name and closes the list.
		assertEquals("1", pick.getStringExtra("type"));
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, pick).setup().get();
		ListView list = coupons.findViewById(R.id.mylist);
		waitFor("the coupons", () -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent order = nextStarted(coupons);
		assertEquals(ReleaseOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("13800000001", order.getStringExtra("phone"));
		assertEquals(user.nick, order.getStringExtra("name"));
		assertTrue(coupons.isFinishing());
	}

	/** What the JPush SDK broadcasts to the app's receiver. */
	static Intent push(String action) {
		// The package name as category addresses the broadcast to this app's receiver.
		return new Intent(action).addCategory(app().getPackageName());
	}

	@Test
	public void pushedMessageShowsOverTheHomeScreen() {
		HomeDrawActivity home = home("3", "0");
		app().sendBroadcast(push(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, JPushInterface.getRegistrationID(home)));
		app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		ShadowLooper.idleMainLooper();
		// Registration and a plain notification do not open the chat dialog; only the custom
		// messages below do.
		assertNull(shown(ChatDialog.class));

		app().sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "跑男已接单"));
		ShadowLooper.idleMainLooper();
		ChatDialog first = shown(ChatDialog.class);
		assertEquals("跑男已接单", ((TextView) first.findViewById(R.id.tv_tuisong)).getText().toString());
		app().sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "订单已送达"));
		ShadowLooper.idleMainLooper();
		// A new message replaces the showing dialog instead of stacking on it.
		assertFalse(first.isShowing());
		ChatDialog second = shown(ChatDialog.class);
		assertEquals("订单已送达", ((TextView) second.findViewById(R.id.tv_tuisong)).getText().toString());
		second.findViewById(R.id.tv_dialog_queding).performClick();
		assertFalse(second.isShowing());
	}

	@Test
	public void promptsForNotificationsAndExitsOnDoubleBack() throws Exception {
		// With notifications switched off for the app, the home screen opens its prompt as the
		// first dialog.
		shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
				app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_IGNORED);
		HomeDrawActivity home = home("3", "0");
		Dialog prompt = ShadowDialog.getShownDialogs().get(0);
		assertEquals("推送通知未允许！请手动允许通知提醒！", ((TextView) prompt.findViewById(R.id.txt_msg)).getText().toString());
		prompt.findViewById(R.id.btn_pos).performClick();
		Intent settings = nextStarted(home);
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		// The settings intent targets this app's details page.
		assertEquals("package:com.lorlania.paotui", settings.getDataString());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting past the app's double-press window makes the next press count as a first press
		// again, so it only shows the toast.
		Thread.sleep(2100); // the app reads the wall clock
		home.dispatchKeyEvent(back);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		// The second press within the window finishes the screen.
		assertTrue(home.isFinishing());
	}
}
