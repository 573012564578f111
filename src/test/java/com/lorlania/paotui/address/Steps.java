package com.lorlania.paotui.address;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.NewAddressActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the address tests share: a signed-in user located in 东莞市, screens opened and closed as the app does. */
class Steps {

	/** A signed-in user, with the city the home screen stores from the first fix. */
	static Store.User signedIn(ApiServer server) {
		Store.User u = server.store.newUser("13800000001");
		server.store.login(u);
		PreferenceUtil.setStringValue(RuntimeEnvironment.getApplication(), "token", u.token);
		PreferenceUtil.setStringValue(RuntimeEnvironment.getApplication(), "city", "东莞市");
		PreferenceUtil.setStringValue(RuntimeEnvironment.getApplication(), "selectcity", "东莞市");
		return u;
	}

	/** The map picker as the order forms open it before a first pick (NeworderbsongActvity :317 for type 4). */
	static NewAddressActivity picker(String type) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NewAddressActivity.class).putExtra("city", "东莞市")
				.putExtra("lngs", "").putExtra("lats", "").putExtra("address", "").putExtra("addressname", "")
				.putExtra("phone", "").putExtra("name", "").putExtra("receipt_floor", "").putExtra("send_floor", "")
				.putExtra("type", type).putExtra("titles", "收货地址");
		return open(NewAddressActivity.class, in);
	}

	/** The map picker for a receive point, with the user's star on its first nearby place saved. */
	static NewAddressActivity starFirstPlace(ApiServer server, Store.User u) {
		NewAddressActivity a = picker("4");
		waitForText(a, R.id.tv_address, "鸿福广场");
		row(a.findViewById(R.id.rv_new_address), 0).findViewById(R.id.iv_image).performClick();
		AppTestBase.waitFor("the star", () -> server.addresses.saved(u).size() == 1);
		return a;
	}

	static <T extends Activity> T open(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/** Opens the screen the caller started last, which must be of class c. */
	static <T extends Activity> T next(Activity caller, Class<T> c) {
		Intent in = shadowOf(caller).peekNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		return open(c, in);
	}

	/** Hands what the screen set (or RESULT_CANCELED) back to the caller that started it for a result. */
	static void back(Activity caller, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Drags the map to the point: only possible while its gestures are on. */
	static void drag(Activity a, double lat, double lng) {
		TextureMapView map = a.findViewById(R.id.bmapView);
		assertTrue("the map can be dragged", map.getMap().getUiSettings().isScrollGesturesEnabled());
		map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
		ShadowLooper.idleMainLooper();
	}

	/** The stand-in map's place of that name. */
	static PlaceTable.Place place(String name) {
		for (PlaceTable.Place p : PlaceTable.all()) {
			if (p.name.equals(name)) return p;
		}
		throw new AssertionError(name);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Row i of a list as shown. */
	static View row(View list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		if (list instanceof RecyclerView) return ((RecyclerView) list).findViewHolderForAdapterPosition(i).itemView;
		return ((AdapterView<?>) list).getChildAt(i);
	}

	/** How many rows a list shows once laid out: one not told of a change keeps showing its old rows. */
	static int shown(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		return ((ViewGroup) list).getChildCount();
	}

	static int count(Activity a, int list) {
		View v = a.findViewById(list);
		if (v instanceof RecyclerView) return ((RecyclerView) v).getAdapter().getItemCount();
		return ((AdapterView<?>) v).getAdapter() == null ? 0 : ((AdapterView<?>) v).getAdapter().getCount();
	}

	static void waitForText(Activity a, int id, String expected) {
		AppTestBase.waitFor(expected, () -> expected.equals(text(a, id)));
	}
}
