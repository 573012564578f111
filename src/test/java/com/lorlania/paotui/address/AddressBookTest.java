/*
 * Covers the address book reached from settings, and picking an address for an order, against the
 * stub server. Addresses are added either by clicking one of the ten nearby places or by typing a
 * street, each with a detail line. Every save is checked in the list after returning and in the
 * server's stored book; deletion from a list row is checked the same way. The Steps helpers sign
 * in, open and follow screens, and read list rows.
 */
package com.lorlania.paotui.address;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.AddAddresActivity;
import com.lorlania.paotui.activity.AddressActivity;
import com.lorlania.paotui.activity.SetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Store;

import static com.lorlania.paotui.address.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddressBookTest extends AppTestBase {

	@Test
	public void addsByPickingOrTypingAndDeletes() {
		Store.User u = signedIn(server);
		SetActivity set = open(SetActivity.class, null);
		click(set, R.id.tv_address);
		AddressActivity book = next(set, AddressActivity.class);

		click(book, R.id.rl_add);
		AddAddresActivity add = next(book, AddAddresActivity.class);
		// The nearby list loads asynchronously; clicking before its ten rows appear would miss the
		// row.
		waitFor("the nearby places", () -> count(add, R.id.my_listview) == 10);
		shadowOf((ListView) add.findViewById(R.id.my_listview)).performItemClick(2);
		String picked = text(add, R.id.ed_dizhi);
		// Saving without a detail line is refused with a toast before any request is made.
		click(add, R.id.tv_right_text);
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(add, R.id.ed_xianxi, "2栋301");
		click(add, R.id.tv_right_text);
		waitFor("the saved address", add::isFinishing);
		// After returning to the book, the new row appears once its reload has been answered.
		back(book, add);
		waitFor("the list", () -> count(book, R.id.sw_list) == 1);
		assertEquals(picked, text(row(book.findViewById(R.id.sw_list), 0), R.id.tv_dizhi));
		// The stored latitude is the picked place's own, as text.
		assertEquals(String.valueOf(place(picked).location.latitude), server.addresses.book(u).get(0).get("lat"));

		click(book, R.id.rl_add);
		AddAddresActivity typed = next(book, AddAddresActivity.class);
		waitFor("the nearby places", () -> count(typed, R.id.my_listview) == 10);
		type(typed, R.id.ed_dizhi, "莞太路34号");
		// Idling the looper lets the screen react to the typed street before the detail is filled
		// in.
		ShadowLooper.idleMainLooper();
		type(typed, R.id.ed_xianxi, "5栋");
		click(typed, R.id.tv_right_text);
		waitFor("the typed address", typed::isFinishing);
		Map<String, String> row = server.addresses.book(u).get(0);
		// The typed street is stored with its own coordinates, not those of a nearby place.
		assertEquals("莞太路34号 5栋 23.0102,113.7441", row.get("address") + " " + row.get("detailed_address") + " "
				+ row.get("lat") + "," + row.get("lng"));
		back(book, typed);
		waitFor("both", () -> count(book, R.id.sw_list) == 2);

		// Row 1, the picked place, is deleted. The remaining row is the typed street, which the
		// server also lists first.
		row(book.findViewById(R.id.sw_list), 1).findViewById(R.id.tv_delete_item).performClick();
		waitFor("the deletion", () -> count(book, R.id.sw_list) == 1);
		List<Map<String, String>> left = server.addresses.book(u);
		assertEquals(1, left.size());
		assertEquals("莞太路34号", left.get(0).get("address"));
		assertEquals("莞太路34号", text(row(book.findViewById(R.id.sw_list), 0), R.id.tv_dizhi));

		// Back from a save while the list cannot be reloaded: the list shows none of the rows it dropped.
		click(book, R.id.rl_add);
		AddAddresActivity third = next(book, AddAddresActivity.class);
		waitFor("the nearby places", () -> count(third, R.id.my_listview) == 10);
		shadowOf((ListView) third.findViewById(R.id.my_listview)).performItemClick(0);
		type(third, R.id.ed_xianxi, "1栋");
		click(third, R.id.tv_right_text);
		waitFor("the third address", third::isFinishing);
		// With the server stopped, the reload on return fails; settle then waits until every
		// request and its handling are done.
		server.stop();
		back(book, third);
		settle();
		assertEquals(0, shown(book.findViewById(R.id.sw_list)));
	}

	/** Opened for a result (EstablishActivity :132 starts it without "where"), a row goes back to the order. */
	@Test
	public void picksAnAddressForAnOrder() {
		signedIn(server);
		AddAddresActivity add = open(AddAddresActivity.class, null);
		waitFor("the nearby places", () -> count(add, R.id.my_listview) == 10);
		shadowOf((ListView) add.findViewById(R.id.my_listview)).performItemClick(0);
		type(add, R.id.ed_xianxi, "2栋301");
		click(add, R.id.tv_right_text);
		waitFor("the saved address", add::isFinishing);

		// Opened with an intent, as when opened for a result, the book hands a clicked row back to
		// its caller instead of editing it.
		AddressActivity book = open(AddressActivity.class, new Intent());
		waitFor("the list", () -> count(book, R.id.sw_list) == 1);
		shadowOf((ListView) book.findViewById(R.id.sw_list)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		Intent r = shadowOf(book).getResultIntent();
		// The result carries the row's street, detail line and coordinates.
		assertEquals("鸿福广场 2栋301 23.0215,113.753", r.getStringExtra("address") + " "
				+ r.getStringExtra("detailed_address") + " " + r.getStringExtra("lat") + "," + r.getStringExtra("lng"));
	}
}
