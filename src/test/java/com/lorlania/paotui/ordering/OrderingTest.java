package com.lorlania.paotui.ordering;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.CouponActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** The ordering tests' shared steps: a signed-in user, the pickers' answers, the pay dialog. */
abstract class OrderingTest extends AppTestBase {

	@Before
	public void daytime() {
		server.orders.clock = Clock.fixed(Instant.parse("2024-06-03T02:00:00Z"), ZoneId.of("Asia/Shanghai"));
	}

	/** A signed-in user holding the given balance. */
	Store.User login(String phone, double money) {
		Store.User u = loggedIn(phone);
		if (money > 0) server.store.record(u, money, "充值");
		return u;
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the map picker (NewAddressActivity) hands back. */
	static Intent mapPick(String address, String detail, String floor, String name, String phone, double lat, double lng) {
		return new Intent().putExtra("address", address).putExtra("addressname", detail).putExtra("ceng", floor)
				.putExtra("name", name).putExtra("phone", phone).putExtra("lat", "" + lat).putExtra("lng", "" + lng);
	}

	/** Opens the coupon picker the form started, taps the coupon at the position and hands its answer back. */
	static void pickCoupon(Activity form, int position) {
		Intent picker = nextStarted(form);
		CouponActivity coupons = open(CouponActivity.class, picker);
		ListView list = coupons.findViewById(R.id.mylist);
		waitFor("the coupons", () -> list.getAdapter().getCount() > position);
		list.performItemClick(null, position, position);
		shadowOf(form).receiveResult(picker, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
	}

	/** The markers on the screen's map (bmapView), which the placeholder map keeps but does not draw. */
	static List<Marker> markers(Activity a) throws ReflectiveOperationException {
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		List<Marker> out = new ArrayList<>();
		for (Object o : (List<?>) f.get(((TextureMapView) a.findViewById(R.id.bmapView)).getMap())) {
			if (o instanceof Marker) out.add((Marker) o);
		}
		return out;
	}

	/** Taps a pay option (R.id.cb_yuer, cb_weixin, cb_zhifubao) in the open pay dialog and confirms. */
	static void pay(int option) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(option).performClick();
		d.findViewById(R.id.tv_agree).performClick();
	}
}
