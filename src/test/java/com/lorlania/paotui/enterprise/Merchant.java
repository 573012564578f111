package com.lorlania.paotui.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.LoginActivity;
import com.lorlania.paotui.activity.NewAddressActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.ApiServer;
import stubserver.Store;

import static com.lorlania.paotui.AppTestBase.click;
import static com.lorlania.paotui.AppTestBase.nextStarted;
import static com.lorlania.paotui.AppTestBase.type;
import static com.lorlania.paotui.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Steps the enterprise and takeaway tests share. */
public class Merchant {

	/** Logs the phone in through the login screen (SMS code); answers the screen it opens. */
	public static Intent login(ApiServer server, String phone) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_phone, phone);
		click(login, R.id.tv_verification);
		waitFor("the SMS code", () -> server.store.codes.containsKey(phone + "/2"));
		type(login, R.id.ed_verification, server.store.codes.get(phone + "/2"));
		click(login, R.id.btn_denglu);
		waitFor("the next screen", login::isFinishing);
		return nextStarted(login);
	}

	/** A user whose shop 莞味小吃 (东莞市, at the given point) the platform has approved. */
	public static Store.User approved(ApiServer server, String phone, double lat, double lng) {
		Store.User u = server.store.newUser(phone);
		Map<String, String> e = new LinkedHashMap<>();
		String[] fields = { "id", "9", "uid", u.id, "name", "莞味小吃", "address", "广东省 东莞市 南城街道", "phone", phone,
				"pinlei", "食品小吃", "deaddress", "鸿福路100号", "address_b", "一楼", "realname", "张三", "identity",
				"441900199001011234", "lat", "" + lat, "lon", "" + lng, "city", "东莞市", "state", "1" };
		for (int i = 0; i < fields.length; i += 2) e.put(fields[i], fields[i + 1]);
		u.enterprise = e;
		server.enterprise.review(u, true);
		return u;
	}

	/** Taps the address row, confirms the located place in the map picker and hands it back; answers the picker. */
	public static Activity mapPick(Activity a, int row) {
		click(a, row);
		Intent toMap = nextStarted(a);
		Activity map = Robolectric.buildActivity(NewAddressActivity.class, toMap).setup().get();
		waitFor("the located place", () -> !text(map, R.id.tv_address).isEmpty()
				&& !text(map, R.id.tv_address).equals("正在定位中..."));
		click(map, R.id.tv_login_public_title_right);
		back(a, toMap, map);
		return map;
	}

	/** Hands the result a screen finished with back to the activity that started it with that intent. */
	public static void back(Activity a, Intent to, Activity screen) {
		shadowOf(a).receiveResult(to, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Taps a pay option (R.id.cb_yuer, cb_weixin, cb_zhifubao) of the open pay dialog and confirms. */
	public static void pay(int option) {
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
