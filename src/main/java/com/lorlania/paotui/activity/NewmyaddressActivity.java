/*
 * Loads the signed-in user's saved delivery addresses from the server and shows them as a fixed
 * home slot, a fixed company slot and a list. myAddress fills arrayList, homeobj and companyobj,
 * which the adapter and the click handlers then read. When the screen is opened with the extra
 * isxuan set to "yes", tapping any address hands it back to the caller through setResult and
 * closes the screen. Otherwise a tap opens BuchongaddressActivity with request code 555, and
 * onActivityResult reloads the addresses when that screen comes back canceled. A list row can also
 * be deleted through changyongcan, which drops it locally once the server replies with code "1".
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.MyListView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.NewmyaddresAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收货地址
 */

public class NewmyaddressActivity extends MyBaseActivity {

	private ImageView iv_fanhui;
	/**
	 * Tap targets for the fixed home and company slots; regUIEvent gives both the same
	 * select-or-edit behaviour.
	 */
	private LinearLayout home_view, company_view;// 家里view,公司view
	private TextView tv_sethomeone, tv_sethometwo, tv_sethomethree,
			tv_setcompanyone, tv_setcompanytwo, tv_setcompanythree;

	private MyListView listView;
	/**
	 * Backing rows for the adapter, each keyed id, address, detailed_address, lat, lng, name,
	 * phone and receipt_floor. myAddress clears and refills it, and changyongcan removes single
	 * rows.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	private NewmyaddresAdapter adapter;
	/**
	 * Sent as the page parameter; nothing in this class changes it, so every request asks for page
	 * 1.
	 */
	private int page = 1;
	private String homelat = "", homelng = "", companylng = "", companylat = "";
	private ScrollView sc_pullscs,pullview;
	/**
	 * Raw "home" and "company" objects from the last successful load. They are null before the
	 * first response and whenever the server omits them, and the click handlers check that before
	 * reading.
	 */
	private JSONObject homeobj,companyobj;
	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		listView = (MyListView) viewId(R.id.myaddresslist);
		iv_fanhui = (ImageView) viewId(R.id.iv_fanhui);
		sc_pullscs = (ScrollView) viewId(R.id.sc_pullscs);
		company_view = (LinearLayout) viewId(R.id.company_view);
		home_view = (LinearLayout) viewId(R.id.home_view);

		tv_sethomeone = (TextView) viewId(R.id.tv_sethomeone);
		tv_sethometwo = (TextView) viewId(R.id.tv_sethometwo);
		tv_sethomethree = (TextView) viewId(R.id.tv_sethomethree);

		tv_setcompanyone = (TextView) viewId(R.id.tv_setcompanyone);
		tv_setcompanytwo = (TextView) viewId(R.id.tv_setcompanytwo);
		tv_setcompanythree = (TextView) viewId(R.id.tv_setcompanythree);

		// The adapter reports a row tap through details and a delete tap through canfav, each with
		// the row index into arrayList.
		adapter = new NewmyaddresAdapter(this, arrayList,
				new NewmyaddresAdapter.Callback() {

					@Override
					public void details(final int position) {
						// Selection mode returns the tapped row to the calling screen and
						// finishes. Any other launch opens the row for editing.
						if ("yes".equals(getIntent().getStringExtra("isxuan"))) {
						Intent intent = new Intent();
						intent.putExtra("lng", arrayList.get(position).get("lng"));
						intent.putExtra("lat", arrayList.get(position).get("lat"));
						intent.putExtra("address", arrayList.get(position).get("address"));
						intent.putExtra("phone", arrayList.get(position).get("phone"));
						intent.putExtra("name", arrayList.get(position).get("name"));
						intent.putExtra("receipt_floor", arrayList.get(position).get("receipt_floor"));
						intent.putExtra("detailed_address", arrayList.get(position).get("detailed_address"));//具体地址
						setResult(RESULT_OK, intent);
						finish();
					} else {
							// The edit screen receives coordinates under "lngs" and "lats" and
							// type "1" for a list row, while the home and company slots send type
							// "2". Request code 555 is what onActivityResult matches on.
							Intent intent = new Intent(NewmyaddressActivity.this, BuchongaddressActivity.class);
						intent.putExtra("id", arrayList.get(position).get("id"));
						intent.putExtra("lngs", arrayList.get(position).get("lng"));
						intent.putExtra("lats", arrayList.get(position).get("lat"));
						intent.putExtra("address", arrayList.get(position).get("address"));
						intent.putExtra("phone", arrayList.get(position).get("phone"));
						intent.putExtra("name", arrayList.get(position).get("name"));
						intent.putExtra("receipt_floor", arrayList.get(position).get("receipt_floor"));
							intent.putExtra("type", "1");
							intent.putExtra("addressname", arrayList.get(position).get("detailed_address"));//具体地址
						startActivityForResult(intent, 555);
					}
				}

					@Override
					public void canfav(int position) {
						// The row is not removed here; changyongcan removes it only after the
						// server confirms.
						changyongcan(arrayList.get(position).get("id"), position);
					}
				});
		listView.setAdapter(adapter);

		// Starts the enclosing scroll view at the top; myAddress scrolls back there again after
		// each load.
		sc_pullscs.smoothScrollTo(0, 0);
		myAddress();
	}

	// 删除收货地址
	private void changyongcan(String id,final int position) {

		// Posts the token and the row id to Member/canfavion, with a progress dialog shown while
		// the request runs.
		String url = AppContext.Interface + "Member/canfavion";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("id", id);
		// The logged copy drops the token so it never reaches the log output.
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Log.i("ljh", "修改资料++: " + logMap);
		AppContext.LogInfo("map", logMap + "");
		aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Once the server confirms, this removes the row at the index captured when
						// the request was sent.
						if (object == null || !"1".equals(object.optString("code"))) return;
						arrayList.remove(position);
						adapter.notifyDataSetChanged();
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a canceled return from the edit screen triggers a reload; a RESULT_OK return leaves
		// the current data in place.
		if (requestCode == 555&&resultCode==RESULT_CANCELED) {
			myAddress();
		}
	}
	@Override
	public void regUIEvent() {

		iv_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		home_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In selection mode the home slot returns the loaded home address, or shows a
				// toast asking the user to set it first when none was loaded. Server addressname
				// maps to the address extra and server address maps to detailed_address, the same
				// mapping the list rows use.
				if ("yes".equals(getIntent().getStringExtra("isxuan"))) {
				if (homeobj != null&&!"".equals(homeobj)) {
					Intent intent = new Intent();
					intent.putExtra("lng", homeobj.optString("lng"));
					intent.putExtra("lat", homeobj.optString("lat"));
					intent.putExtra("address", homeobj.optString("addressname"));
					intent.putExtra("phone", homeobj.optString("phone"));
					intent.putExtra("name", homeobj.optString("name"));
					intent.putExtra("receipt_floor", homeobj.optString("receipt_floor"));
					intent.putExtra("detailed_address", homeobj.optString("address"));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					toastShort("请先设置");
				}
			} else {
					Intent intent = new Intent(NewmyaddressActivity.this, BuchongaddressActivity.class);
				// typelei "1" marks the home slot and "2" the company slot. When no home address
				// is loaded, only typelei is sent, so the edit screen opens with no prefilled
				// fields.
				intent.putExtra("typelei", "1");
				if (homeobj!=null) {
						intent.putExtra("lngs", homeobj.optString("lng"));
						intent.putExtra("lats", homeobj.optString("lat"));
						intent.putExtra("address", homeobj.optString("addressname"));
						intent.putExtra("phone", homeobj.optString("phone"));
						intent.putExtra("name", homeobj.optString("name"));
						intent.putExtra("receipt_floor", homeobj.optString("receipt_floor"));
						intent.putExtra("type", "2");
						intent.putExtra("addressname", homeobj.optString("address"));
				}
					startActivityForResult(intent, 555);
			}
			}
		});
		company_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the home slot, but reads companyobj.
				if ("yes".equals(getIntent().getStringExtra("isxuan"))) {
				if (companyobj != null&&!"".equals(companyobj)) {
					Intent intent = new Intent();
					intent.putExtra("lng", companyobj.optString("lng"));
					intent.putExtra("lat", companyobj.optString("lat"));
					intent.putExtra("address", companyobj.optString("addressname"));
					intent.putExtra("phone", companyobj.optString("phone"));
					intent.putExtra("name", companyobj.optString("name"));
					intent.putExtra("receipt_floor", companyobj.optString("receipt_floor"));
					intent.putExtra("detailed_address", companyobj.optString("address"));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					toastShort("请先设置");
				}
			} else {
					Intent intent = new Intent(NewmyaddressActivity.this, BuchongaddressActivity.class);
				// When companyobj is null, only typelei "2" is sent, so the edit screen opens with
				// no prefilled fields.
				intent.putExtra("typelei", "2");
				if (companyobj != null) {
						intent.putExtra("lngs", companyobj.optString("lng"));
						intent.putExtra("lats", companyobj.optString("lat"));
						intent.putExtra("address", companyobj.optString("addressname"));
						intent.putExtra("phone", companyobj.optString("phone"));
						intent.putExtra("name", companyobj.optString("name"));
						intent.putExtra("receipt_floor", companyobj.optString("receipt_floor"));
						intent.putExtra("type", "2");
						intent.putExtra("addressname", companyobj.optString("address"));
				}
					startActivityForResult(intent, 555);
			}
		}
		});
	}

	// 我的收货地址
	private void myAddress() {

		// Requests the address data with the token and page. On code "1" it replaces the list
		// contents, stores the home and company objects, and writes their address and phone into
		// the slot labels.
		String url = AppContext.Interface + "Member/mynewaddress";
		HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("page", page + "");
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Log.i("ljh", "我的收货地址++: " + logMap);
		AppContext.LogInfo("map", logMap + "");
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(url, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("我的收货地址", object + "");
						Log.i("ljh", "我的收货地址js++: " + object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONObject data;
								// The list is cleared before it is refilled, so a reload after
								// editing does not duplicate rows.
								arrayList.clear();
								data = object.optJSONObject("data");

									 // These are overwritten on every successful load, including
									 // with null when a slot is absent from data.
									 homeobj = data.optJSONObject("home");
									 companyobj = data.optJSONObject("company");
								JSONArray lists = data.optJSONArray("list");
								for (int i = 0; i < lists.length(); i++) {
										JSONObject item = lists.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
										map.put("id", item.optString("id"));
										// The server's addressname becomes "address" and its
										// address becomes "detailed_address". The details callback
										// relies on these keys.
										map.put("address", item.optString("addressname"));
										map.put("detailed_address", item.optString("address"));
									map.put("lat", item.optString("lat"));
									map.put("lng", item.optString("lng"));
									map.put("name", item.optString("name"));
									map.put("phone", item.optString("phone"));
										map.put("receipt_floor", item.optString("receipt_floor"));
									arrayList.add(map);

								}
								// A slot's labels are only rewritten when that object is present;
								// otherwise they keep whatever they showed before.
								if (homeobj!=null) {
									tv_sethometwo.setText(homeobj.optString("address"));
									tv_sethomethree.setText(homeobj.optString("phone"));
									homelat = homeobj.optString("lat");
									homelng = homeobj.optString("lng");
								}
								if (companyobj!=null) {
									tv_setcompanytwo.setText(companyobj.optString("address"));
									tv_setcompanythree.setText(companyobj.optString("phone"));
									companylat = companyobj.optString("lat");
									companylng = companyobj.optString("lng");
								}
								adapter.notifyDataSetChanged();
								sc_pullscs.smoothScrollTo(0, 0);
							} else {
								// A response with any code other than "1" shows the server's msg.
								// A null response, such as a failed request, shows nothing.
								toastShort(object.optString("msg"));
							}
						}
					}

				});
	}

	@Override
	public int getLayout() {
		return R.layout.newmy_activity_address;
	}

}
