/*
 * Lists the user's saved addresses from Member/myAddress in a swipe list and deletes rows through
 * the adapter callback and Member/deleteAddress. A button opens AddAddresActivity with request
 * code 111; when it returns RESULT_OK, the list is cleared and fetched again. When the activity is
 * started without a "where" extra, tapping a row that has coordinates returns that row's fields to
 * the caller and finishes.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.AddressAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;
import com.lorlania.paotui.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends MyBaseActivity{
	
	/**
	 * Sent as the page parameter and only ever 1 in this class.
	 */
	private int page=1;
	private SwipeListView swipeListView;
	private ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String,String>>();
	private AddressAdapter adapter;
	private ScrollView pullview;
	private RelativeLayout rl_add;

	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setMyTitle("我的地址");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		rl_add=(RelativeLayout) viewId(R.id.rl_add);
		swipeListView=(SwipeListView) viewId(R.id.sw_list);
		pullview=(ScrollView) viewId(R.id.sc_pull);
		myAddress();
	}

	@Override
	public void regUIEvent() {
		rl_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(AddressActivity.this,AddAddresActivity.class);
				startActivityForResult(intent, 111);
			}
		});
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With no "where" extra the list acts as a picker; when the extra is present, a
				// tap does nothing.
				if(getIntent().getStringExtra("where")==null){
					// The values come from optString, which gives "" for a missing key, so the
					// empty checks catch rows saved without coordinates.
					if(arrayList.get(position).get("lat")!=null&&!"".equals(arrayList.get(position).get("lat"))&&!"".equals(arrayList.get(position).get("lng"))&&arrayList.get(position).get("lng")!=null){
						Intent intent=new Intent();
						intent.putExtra("address", arrayList.get(position).get("address"));
						intent.putExtra("detailed_address", arrayList.get(position).get("detailed_address"));
						intent.putExtra("lat", arrayList.get(position).get("lat"));
						intent.putExtra("lng", arrayList.get(position).get("lng"));
						setResult(RESULT_OK, intent);
						finish();
					}else{
						toastShort("该地址错误，请重新选择");
					}
				}
			
			}
		});
	}
	/**
	 * 我的收货地址
	 */
	private void myAddress(){
		String url=AppContext.Interface+"Member/myAddress";
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(AddressActivity.this, "token"));
		map.put("page", ""+page);
		// 日志里不输出 token
		HashMap<String, String> logMap=new HashMap<String, String>(map);
		logMap.remove("token");
		Log.i("ljh", "我的收货地址++: "+logMap);
		AppContext.LogInfo("map", ""+logMap);
		aq.progress("正在提交...").ajax(url, map, JSONObject.class,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json,AjaxStatus status) {
				super.callback(url, json, status);
				AppContext.LogInfo("我的收货地址", ""+json);
				Log.i("ljh", "我的收货地址js++: "+json);
				if(json != null){
					if("1".equals(json.optString("code"))){
						  JSONArray array=json.optJSONArray("data");
						  // Each JSON item becomes a map of string fields; rows are appended to
						  // arrayList, so callers clear it before reloading.
						  for (int i = 0; i < array.length(); i++) {
							JSONObject obj= array.optJSONObject(i);
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("id", obj.optString("id"));
							map.put("address", obj.optString("address"));
							map.put("detailed_address", obj.optString("detailed_address"));
							map.put("lat", obj.optString("lat"));
							map.put("lng", obj.optString("lng"));
							arrayList.add(map);
						  }
						 // A new adapter is set only when there are rows; its delete callback
						 // looks up the row id by position.
						 if(arrayList.size()>0){
							 adapter=new AddressAdapter(AddressActivity.this, arrayList, new AddressAdapter.Callback() {
								@Override
								public void delete(int position) {
									deleteAddress(arrayList.get(position).get("id"),position);
								}
							});
							 swipeListView.setAdapter(adapter);
							 adapter.notifyDataSetChanged();
						 }
					}else{
						toastShort(json.optString("msg"));
					}
				}		
			}
		});
	}
	
	/**
	 * 删除地址
	 */
	  private void deleteAddress(String id,final int pos) {
		  
		  String url = AppContext.Interface + "Member/deleteAddress";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", PreferenceUtil.getStringValue(AddressActivity.this, "token"));
			map.put("id", id);
			// 日志里不输出 token
			HashMap<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("token");
			Log.i("ljh","删除收货地址++: "+logMap);
			AppContext.LogInfo("map", "" + logMap);
			aq.progress("正在提交...").ajax(url, map, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							super.callback(url, json, status);
							AppContext.LogInfo("删除收货地址", "" + json);
							Log.i("ljh", "删除收货地址++: "+json);
							if (json != null) {
								if ("1".equals(json.optString("code"))) {
									// Removes the row at the position captured when the delete
									// began, so the list must not change while the request is in
									// flight.
									arrayList.remove(pos);
									adapter.notifyDataSetChanged();
								} else {
									toastShort(json.optString("msg"));
								}
							}
						}
					});
	  }

	  
	  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK&&requestCode==111){
			// myAddress appends to arrayList, so without this clear a reload would show every
			// address twice.
			if(arrayList.size()>0){
				arrayList.clear();
				adapter.notifyDataSetChanged();
			}
			myAddress();
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_address;
	}

}
