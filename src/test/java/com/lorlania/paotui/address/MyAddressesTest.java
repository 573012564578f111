/*
 * Covers the my-addresses screen against the stub server. The home slot is set by a search,
 * replaced by dragging the map, kept when only the door changes, and then picked for an order. A
 * starred place gets a contact added and is then removed. The list also follows changes made on
 * the server behind the app's back through its URLs, which tests call with fetch to set up or
 * change data. Each change is made in the detail screen, saved, and then checked both in the
 * server's saved addresses and in the list after returning.
 */
package com.lorlania.paotui.address;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.BuchongaddressActivity;
import com.lorlania.paotui.activity.NearbyActivity;
import com.lorlania.paotui.activity.NewmyaddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubserver.Store;

import static com.lorlania.paotui.address.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyAddressesTest extends AppTestBase {

	@Test
	public void setsHomeByASearchReplacesItAndPicksItForAnOrder() {
		Store.User u = signedIn(server);
		NewmyaddressActivity my = open(NewmyaddressActivity.class, new Intent());
		click(my, R.id.home_view);
		BuchongaddressActivity home = next(my, BuchongaddressActivity.class);
		// Waiting for the first place to show ensures the detail screen has loaded before the
		// search opens.
		waitForText(home, R.id.tv_address, "鸿福广场");
		click(home, R.id.et_shuosuo);
		NearbyActivity search = next(home, NearbyActivity.class);
		type(search, R.id.ce_chazhao, "东城医院");
		// Idling lets the search results fill before row 0 is clicked.
		ShadowLooper.idleMainLooper();
		shadowOf((ListView) search.findViewById(R.id.list_chazhao)).performItemClick(0);
		back(home, search);
		assertEquals("东城医院", text(home, R.id.tv_address));
		type(home, R.id.et_address_door_card, "8楼");
		type(home, R.id.et_name, "王五");
		type(home, R.id.et_phone, "13900000003");
		click(home, R.id.tv_login_public_title_right);
		waitFor("the home address", home::isFinishing);
		Map<String, String> a = server.addresses.saved(u).get(0);
		// Type "1" is the home slot; name, street and coordinates come from the searched place,
		// and the floor comes from what was typed.
		assertEquals("1 东城医院 东城街道东城西路50号 8楼 23.045,113.7612", a.get("type") + " " + a.get("addressname") + " "
				+ a.get("address") + " " + a.get("receipt_floor") + " " + a.get("lat") + "," + a.get("lng"));
		back(my, home);
		// The home slot shows the contact phone once the screen's reload has been answered.
		waitForText(my, R.id.tv_sethomethree, "13900000003");
		assertEquals("东城街道东城西路50号", text(my, R.id.tv_sethometwo));

		click(my, R.id.home_view);
		BuchongaddressActivity again = next(my, BuchongaddressActivity.class);
		ShadowLooper.idleMainLooper();
		// Dragging the map to a new point replaces the place with the one found there.
		drag(again, 23.0305, 113.7795);
		assertEquals("旗峰公园", text(again, R.id.tv_address));
		click(again, R.id.tv_login_public_title_right);
		waitFor("the new home address", again::isFinishing);
		back(my, again);
		waitForText(my, R.id.tv_sethometwo, "东城街道东城大道1号");
		// Saving the home slot again replaces it, so there is still one saved address.
		assertEquals(1, server.addresses.saved(u).size());

		// With isxuan "yes" the screen picks: clicking the home slot returns it as the result,
		// with the floor and name kept from the first save.
		NewmyaddressActivity pick = open(NewmyaddressActivity.class, new Intent().putExtra("isxuan", "yes"));
		waitForText(pick, R.id.tv_sethometwo, "东城街道东城大道1号");
		click(pick, R.id.home_view);
		Intent r = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("旗峰公园 东城街道东城大道1号 8楼 王五 23.0305", r.getStringExtra("address") + " "
				+ r.getStringExtra("detailed_address") + " " + r.getStringExtra("receipt_floor") + " "
				+ r.getStringExtra("name") + " " + r.getStringExtra("lat"));
	}

	/** The home slot reopened and saved with only a new door number keeps its street. */
	@Test
	public void keepsTheStreetWhenOnlyTheDoorChanges() throws Exception {
		Store.User u = signedIn(server);
		// The home slot is created straight through the server URL, as if from another device.
		fetch(server.interfaceUrl() + "Member/addnewaddress?type=1&addressname=东城医院&address=东城街道东城西路50号"
				+ "&receipt_floor=8楼&name=王五&phone=13900000003&lat=23.045&lng=113.7612&token=" + u.token);
		NewmyaddressActivity my = open(NewmyaddressActivity.class, new Intent());
		waitForText(my, R.id.tv_sethometwo, "东城街道东城西路50号");
		click(my, R.id.home_view);
		BuchongaddressActivity home = next(my, BuchongaddressActivity.class);
		ShadowLooper.idleMainLooper();
		// Only the door number changes, so the saved row has to keep the place name and street
		// from before.
		type(home, R.id.et_address_door_card, "9楼");
		click(home, R.id.tv_login_public_title_right);
		waitFor("the home address", home::isFinishing);
		Map<String, String> a = server.addresses.saved(u).get(0);
		assertEquals("东城医院 东城街道东城西路50号 9楼", a.get("addressname") + " " + a.get("address") + " " + a.get("receipt_floor"));
		back(my, home);
		// settle waits out the reload, so the street check sees the final state.
		settle();
		assertEquals("东城街道东城西路50号", text(my, R.id.tv_sethometwo));
	}

	/** A place starred in the map picker is listed here; the user adds its contact, then removes it. */
	@Test
	public void editsAndRemovesAStarredPlace() {
		Store.User u = signedIn(server);
		starFirstPlace(server, u);

		NewmyaddressActivity my = open(NewmyaddressActivity.class, new Intent());
		// The starred place is the list's single row.
		waitFor("the list", () -> count(my, R.id.myaddresslist) == 1);
		View row = row(my.findViewById(R.id.myaddresslist), 0);
		// A starred place with no contact shows this prompt text where the phone would be.
		assertEquals("补充联系方式", text(row, R.id.tv_addressphone));
		row.findViewById(R.id.tv_budeail).performClick();
		BuchongaddressActivity edit = next(my, BuchongaddressActivity.class);
		ShadowLooper.idleMainLooper();
		type(edit, R.id.et_name, "赵六");
		type(edit, R.id.et_phone, "13900000004");
		click(edit, R.id.tv_login_public_title_right);
		waitFor("the edit", edit::isFinishing);
		back(my, edit);
		// Rows are looked up again after the wait, since the list rebuilds them on reload.
		waitFor("the contact", () -> "13900000004".equals(text(row(my.findViewById(R.id.myaddresslist), 0), R.id.tv_addressphone)));
		row = row(my.findViewById(R.id.myaddresslist), 0);
		assertEquals("鸿福广场", text(row, R.id.tv_addressname));
		assertEquals("南城街道鸿福路88号", text(row, R.id.tv_addressdetail));

		// iv_image removes the place both on the server and from the list.
		row.findViewById(R.id.iv_image).performClick();
		waitFor("the removal", () -> count(my, R.id.myaddresslist) == 0);
		assertEquals(0, server.addresses.saved(u).size());
	}

	/** The list shows what the server holds: a place removed on another phone goes, one the server kept stays. */
	@Test
	public void showsOnlyWhatTheServerHolds() throws Exception {
		Store.User u = signedIn(server);
		String star = server.interfaceUrl() + "Member/addfavion?token=" + u.token;
		// The place is starred through the server URL, not through the app.
		fetch(star + "&addressname=鸿福广场&address=南城街道鸿福路88号&lat=23.0215&lng=113.753");
		NewmyaddressActivity my = open(NewmyaddressActivity.class, new Intent());
		waitFor("the list", () -> count(my, R.id.myaddresslist) == 1);
		assertEquals("鸿福广场", text(row(my.findViewById(R.id.myaddresslist), 0), R.id.tv_addressname));

		// The place is removed on the server behind the app's back; opening and leaving the detail
		// screen makes the list reload and drop it.
		fetch(server.interfaceUrl() + "Member/canfavion?token=" + u.token + "&id=" + server.addresses.saved(u).get(0).get("id"));
		click(my, R.id.home_view);
		BuchongaddressActivity home = next(my, BuchongaddressActivity.class);
		click(home, R.id.iv_fanhui);
		back(my, home);
		settle();
		assertEquals(0, shown(my.findViewById(R.id.myaddresslist)));

		fetch(star + "&addressname=东城医院&address=东城街道东城西路50号&lat=23.045&lng=113.7612");
		click(my, R.id.home_view);
		BuchongaddressActivity again = next(my, BuchongaddressActivity.class);
		click(again, R.id.iv_fanhui);
		back(my, again);
		waitFor("the new place", () -> count(my, R.id.myaddresslist) == 1);
		// With the server stopped, the removal request fails, so the row has to stay listed.
		server.stop();
		row(my.findViewById(R.id.myaddresslist), 0).findViewById(R.id.iv_image).performClick();
		settle();
		assertEquals(1, shown(my.findViewById(R.id.myaddresslist)));
		assertEquals("东城医院", text(row(my.findViewById(R.id.myaddresslist), 0), R.id.tv_addressname));
	}
}
