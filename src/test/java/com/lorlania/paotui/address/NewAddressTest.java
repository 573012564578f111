/*
 * Checks the map address picker against the stub API server. Dragging the map relists nearby
 * places, a chosen row fills the address fields, and the confirm button either returns them in the
 * result intent or refuses with a toast when the door number or phone is empty. Other tests cover
 * the starting city taken from preferences, starring a place into the favourites and removing it,
 * how unusual place names are listed and kept in the search history, and how the screen behaves
 * with the server stopped. Every test signs in first through the shared Steps helpers, which open
 * screens and hand results back as the app does.
 */
package com.lorlania.paotui.address;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PlaceTable;
import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.NearbyActivity;
import com.lorlania.paotui.activity.NewAddressActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static com.lorlania.paotui.address.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewAddressTest extends AppTestBase {

	@Test
	public void picksAnOrderAddressOnTheMap() {
		signedIn(server);
		NewAddressActivity a = picker("4");
		waitForText(a, R.id.tv_address, "鸿福广场");
		// Ten nearby places are listed around the first fix, before any drag.
		assertEquals(10, count(a, R.id.rv_new_address));

		drag(a, 23.0450, 113.7612);
		waitForText(a, R.id.tv_address, "东城医院");
		View row = row(a.findViewById(R.id.rv_new_address), 1);
		// The expected values come from the place table, looked up by the row's name, so the
		// assertions on the result extras follow that table rather than fixed strings.
		PlaceTable.Place p = place(text(row, R.id.tv_address));
		row.findViewById(R.id.ll_item).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(p.name, text(a, R.id.tv_address));

		type(a, R.id.et_address_door_card, "3楼301");
		type(a, R.id.et_phone, "13900000002");
		// The title bar's right button confirms. The result intent carries the place name as
		// "address", its street address as "addressname", the door number as "ceng" and the
		// coordinates as separate "lat" and "lng" strings.
		click(a, R.id.tv_login_public_title_right);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(p.name, r.getStringExtra("address"));
		assertEquals(p.address, r.getStringExtra("addressname"));
		assertEquals("3楼301", r.getStringExtra("ceng"));
		assertEquals("13900000002", r.getStringExtra("phone"));
		// Both coordinates are compared as text, so the extras must equal Java's string form of
		// the place's doubles.
		assertEquals(p.location.latitude + "," + p.location.longitude, r.getStringExtra("lat") + "," + r.getStringExtra("lng"));
	}

	@Test
	public void refusesAReceiverWithoutDoorNumberOrPhone() {
		signedIn(server);
		NewAddressActivity a = picker("4");
		waitForText(a, R.id.tv_address, "鸿福广场");
		// With nothing typed, the door number is checked first; the phone toast appears only once
		// the door number is filled, so the order of the two toasts is part of what is tested.
		click(a, R.id.tv_login_public_title_right);
		assertEquals("门牌号不能为空!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_address_door_card, "3楼301");
		click(a, R.id.tv_login_public_title_right);
		assertEquals("收货人手机号不能为空!", ShadowToast.getTextOfLatestToast());
	}

	/** The map opens on the city chosen on the home screen and can then be dragged. */
	@Test
	public void startsInTheSelectedCity() {
		signedIn(server);
		// These three preferences set the home screen's chosen city and its centre. The picker is
		// opened with type "1" here, and its first place is one in 广州市 rather than in 东莞市.
		PreferenceUtil.setStringValue(app(), "selectcity", "广州市");
		PreferenceUtil.setStringValue(app(), "selectcitylat", "23.135308");
		PreferenceUtil.setStringValue(app(), "selectcitylng", "113.270793");
		NewAddressActivity a = picker("1");
		waitForText(a, R.id.tv_address, "天河城南商务楼");
		drag(a, 23.1230, 113.3300);
		waitForText(a, R.id.tv_address, "珠江新城花园");
		click(a, R.id.tv_login_public_title_right);
		// The dragged latitude 23.1230 comes back as "23.123", because a Java double is printed
		// without the trailing zero.
		assertEquals("23.123", shadowOf(a).getResultIntent().getStringExtra("lat"));
	}

	@Test
	public void starsAPlaceAndRemovesItFromTheFavourites() {
		Store.User u = signedIn(server);
		NewAddressActivity a = starFirstPlace(server, u);
		// The star reaches the server as a saved address whose "address" field holds the street
		// address, not the place name shown in the row.
		assertEquals("南城街道鸿福路88号", server.addresses.saved(u).get(0).get("address"));

		click(a, R.id.ll_often_used_address);
		// The favourites list fills after a server reply, so its count is polled instead of idling
		// once.
		waitFor("the favourites", () -> count(a, R.id.rv_new_address) == 1);
		View row = row(a.findViewById(R.id.rv_new_address), 0);
		assertEquals("鸿福广场", text(row, R.id.tv_address));
		// Tapping the star image on a favourite removes it both from the list and from the
		// server's saved addresses.
		row.findViewById(R.id.iv_image).performClick();
		waitFor("the removal", () -> count(a, R.id.rv_new_address) == 0);
		assertEquals(0, server.addresses.saved(u).size());
	}

	/**
	 * A place whose name holds a dash or that has no address is listed as it is; a name with a space, once
	 * confirmed, comes back in the search history, and so does the next place picked there.
	 */
	@Test
	public void listsAnyPlaceNameAndKeepsItInTheHistory() {
		signedIn(server);
		NewAddressActivity a = picker("4");
		waitForText(a, R.id.tv_address, "鸿福广场");
		drag(a, 31.2195, 121.4730);
		waitForText(a, R.id.tv_address, "K11 购物艺术中心");
		View list = a.findViewById(R.id.rv_new_address);
		// Each row's detail line starts with "0 | " before the street address, and a place with no
		// address ends at that separator. The dash in the name is kept as it is.
		assertEquals("人民广场-2号口 0 | 黄浦区人民大道120号", text(row(list, 1), R.id.tv_address) + " "
				+ text(row(list, 1), R.id.tv_address_detail));
		assertEquals("外滩观景台 0 | ", text(row(list, 2), R.id.tv_address) + " " + text(row(list, 2), R.id.tv_address_detail));
		row(list, 1).findViewById(R.id.ll_item).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("人民广场-2号口 黄浦区人民大道120号", text(a, R.id.tv_address) + " " + text(a, R.id.tv_address_detail));
		// Row 0, the place whose name holds a space, is picked last, so it is the one confirmed
		// and returned.
		row(list, 0).findViewById(R.id.ll_item).performClick();
		ShadowLooper.idleMainLooper();
		type(a, R.id.et_address_door_card, "3楼");
		type(a, R.id.et_phone, "13900000002");
		click(a, R.id.tv_login_public_title_right);
		assertEquals("K11 购物艺术中心", shadowOf(a).getResultIntent().getStringExtra("address"));

		NewAddressActivity next = picker("4");
		waitForText(next, R.id.tv_address, "鸿福广场");
		click(next, R.id.et_shuosuo);
		NearbyActivity s = next(next, NearbyActivity.class);
		// The new picker's search history holds exactly the confirmed place, so a name with a
		// space survives being stored and read back.
		assertEquals(1, count(s, R.id.list_chazhao));
		assertEquals("K11 购物艺术中心", text(row(s.findViewById(R.id.list_chazhao), 0), R.id.tv_name));
		type(s, R.id.ce_chazhao, "东城医院");
		ShadowLooper.idleMainLooper();
		shadowOf((ListView) s.findViewById(R.id.list_chazhao)).performItemClick(0);
		back(next, s);
		click(next, R.id.et_shuosuo);
		NearbyActivity again = next(next, NearbyActivity.class);
		// Picking 东城医院 from the search adds it to the history ahead of the earlier entry, giving
		// two rows with the newest first.
		assertEquals(2, count(again, R.id.list_chazhao));
		assertEquals("东城医院", text(row(again.findViewById(R.id.list_chazhao), 0), R.id.tv_name));
	}

	/** With the server gone, no star or removal it could not save shows as done. */
	@Test
	public void showsNoChangeTheServerDidNotTake() {
		Store.User u = signedIn(server);
		NewAddressActivity a = starFirstPlace(server, u);
		click(a, R.id.ll_often_used_address);
		waitFor("the favourites", () -> count(a, R.id.rv_new_address) == 1);

		// Once the server is stopped every later request fails, so each tap below must leave the
		// screen showing what it showed before.
		server.stop();
		row(a.findViewById(R.id.rv_new_address), 0).findViewById(R.id.iv_image).performClick();
		settle();
		// This counts the rows laid out rather than the adapter's items, so it checks what the
		// user still sees after the failed removal.
		assertEquals(1, shown(a.findViewById(R.id.rv_new_address)));
		assertEquals("鸿福广场", text(row(a.findViewById(R.id.rv_new_address), 0), R.id.tv_address));
		click(a, R.id.ll_near);
		waitFor("the nearby places", () -> count(a, R.id.rv_new_address) == 10);
		settle();
		row(a.findViewById(R.id.rv_new_address), 1).findViewById(R.id.iv_image).performClick();
		settle();
		ImageView star = row(a.findViewById(R.id.rv_new_address), 1).findViewById(R.id.iv_image);
		// After the failed star request, the second nearby row's star must still show the xxwei
		// mipmap, read as the resource its drawable was created from.
		assertEquals(R.mipmap.xxwei, shadowOf(star.getDrawable()).getCreatedFromResId());
	}
}
