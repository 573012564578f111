/*
 * Shows the member's coupons in a pull-to-refresh list that is fetched page by page from the
 * Member/mynewCoupon endpoint, and hands a tapped coupon back to the caller. initUI binds the
 * views and requests page 1. myCoupon appends each parsed coupon to arrayList, the same list
 * CouponAdapter was built on, and then notifies the adapter. The listeners in refreshEvent either
 * reset page and the list or advance page before fetching again. Tapping a row returns that coupon
 * with result code 273, or opens ReleaseOrderActivity when the activity was launched with type
 * "1".
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.library.view.MyListView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.CouponAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends MyBaseActivity {

	@Override
	public void updateUI(Message arg0) {

	}

	@Override
	public void initUI() {
		setMyTitle("优惠卷");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);

		listview = (MyListView) viewId(R.id.mylist);
		// The request starts before mPullListView and adapter are assigned below, yet its callback
		// uses both, so both assignments must stay in this method ahead of any response.
		myCoupon(page);
		mPullListView=(PullToRefreshScrollView) viewId(R.id.sc_youhui);
        // The adapter shares arrayList itself, so rows added to the list reach the screen only
        // through notifyDataSetChanged.
        adapter = new CouponAdapter(this,arrayList);
		listview.setAdapter(adapter);
		 refreshEvent();
	}

	@Override
	public void regUIEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// With type "1" the tapped row is ignored: the saved phone and name are forwarded
				// to ReleaseOrderActivity instead.
				if ("1".equals(getIntent().getStringExtra("type"))) {
					goActivityFinish(new Intent(CouponActivity.this, ReleaseOrderActivity.class).putExtra("phone", getSaveData("phone")).putExtra("name", getSaveData("name")));
				} else {
					Intent intent = new Intent();
					// position indexes arrayList directly, which lines up because the adapter
					// renders that same list in order.
					intent.putExtra("price", arrayList.get(position).get("price"));
					intent.putExtra("full", arrayList.get(position).get("full"));
					intent.putExtra("id", arrayList.get(position).get("id"));
					// The caller reads price, full and id under result code 273; finish() below
					// runs on both branches.
					setResult(273, intent);
				}
				finish();
			};
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_coupon;
	}

	private CouponAdapter adapter;
	private MyListView listview;
	/**
	 * Coupon rows accumulate here across pages; only a pull-down clears them.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	private int page = 1;

	/**
	 * On code "1", each element of data becomes one map, with value stored as price and coupon_id
	 * as cid, and is appended. Any other code shows msg. A null response only ends the refresh.
	 */
	private void myCoupon(int page) {
		String url = AppContext.Interface + "Member/mynewCoupon";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("page", page + "");
		AppContext.LogInfo("map", map + "");

		aq.progress("正在提交...").ajax(url, map, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("优惠券", object + "");
						// Runs before the null check, so the pull indicator is released on failed
						// responses too.
						mPullListView.onRefreshComplete();
						if (object != null) {
							if ("1".equals(object.optString("code"))) {

									JSONArray array = object
											.optJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.optJSONObject(i);
										HashMap<String, String> map_coupon = new HashMap<String, String>();
										map_coupon.put("id", obj.optString("id"));
										map_coupon.put("cid",obj.optString("coupon_id"));
										map_coupon.put("price",obj.optString("value"));
										map_coupon.put("full",obj.optString("full"));
										map_coupon.put("start_time",obj.optString("start_time"));
										map_coupon.put("end_time",obj.optString("end_time"));

										arrayList.add(map_coupon);
									}

								adapter.notifyDataSetChanged();

							} else {
								toastShort(object.optString("msg"));
							}
						}
					}
				});
	}

	private PullToRefreshScrollView mPullListView;

	// 刷新

	private void refreshEvent() {
		// BOTH enables pull-down to reload and pull-up to load more; the labels below apply only
		// to the pull-up end.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉可以加载...");
		mPullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		mPullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开立即加载...");
		// 这是刷新监听器
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 没网的效果

						if (NetUtil.CheckNetworkAvailable(CouponActivity.this)) {

							// The list is cleared before page 1 is requested because myCoupon only
							// appends; without this, the reloaded coupons would be duplicated.
							if (arrayList != null) {
								arrayList.clear();
							}
							page = 1;
							myCoupon(page);
						} else {
							Toast.makeText(CouponActivity.this,
									"网络异常,请检查网络",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (NetUtil.CheckNetworkAvailable(CouponActivity.this)) {

							if (NetUtil.CheckNetworkAvailable(CouponActivity.this)) {
								// page advances before the response is known. For example, from
								// page 2 a pull-up requests page 3 and appends it after the rows
								// already shown.
								page = page + 1;
								myCoupon(page);
							} else {
								Toast.makeText(CouponActivity.this,
										"网络异常,请检查网络",
										Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(CouponActivity.this,
									"网络异常,请检查网络",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}
}
