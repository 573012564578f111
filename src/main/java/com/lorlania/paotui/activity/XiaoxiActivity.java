/*
 * Shows a paged message list with pull-to-refresh at both ends. The page field is the shared
 * cursor: pull-down resets it to 1, pull-up increments it, and msgList sends it with the token to
 * Member/msgList. When a page-1 response carries a data array, msgList is cleared first, so a
 * refresh replaces the rows while later pages are appended. The adapter wraps msgList directly, so
 * each change is followed by notifyDataSetChanged.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.MsgAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaoxiActivity extends MyBaseActivity {

	private PullToRefreshListView list;
	/**
	 * Backing list shared with MsgAdapter; each row map holds id, uid, msg, title and a formatted
	 * time.
	 */
	private ArrayList<HashMap<String, String>> msgList = new ArrayList<HashMap<String,String>>();
	private MsgAdapter adapter;
	/**
	 * Next page to request, counted from 1.
	 */
	private int page = 1;
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setMyTitle("消息中心");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		list = (PullToRefreshListView)viewId(R.id.plv_msg);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		msgList();		
		adapter = new MsgAdapter(this, msgList);
		list.setAdapter(adapter);
		
	}

	@Override
	public void regUIEvent() {
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				msgList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, after the first load page is 1; a pull-up requests page 2 and its
				// rows are appended below page 1's.
				page++;
				msgList();
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_xiaoxi;
	}

	private void msgList(){
		HashMap<String, Object>params = new HashMap<String, Object>();
		params.put("token", getSaveData("token"));//用户秘钥
		params.put("page", page);
		AppContext.LogInfo("提交数据", "page=" + page);
		aq.progress("正在加载...").ajax(AppContext.Interface + "Member/msgList", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("消息中心", "" + object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONArray array = object.optJSONArray("data");
								if (array != null) {
									// Clearing only when an array is present keeps the old rows if
									// the server answers code "1" without data.
									if(page == 1){
										msgList.clear();
										adapter.notifyDataSetChanged();
									}
								}
								// An empty page adds nothing and skips the update below.
								if(array != null && array.length() != 0){
									int len = array.length();
									for (int i = 0; i < len; i++) {
										JSONObject json = array.optJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("id", json.optString("id"));
										map.put("uid", json.optString("uid"));										
										map.put("msg", json.optString("msg"));
										map.put("title", json.optString("title"));										
										// The raw time field is read as a long and turned into
										// display text by timedate.
										map.put("time", timedate(json.optLong("time")));
										msgList.add(map);
									}
									adapter.notifyDataSetChanged();
								}
							} else {
								toastShort(object.optString("msg"));
							}
						} else {
							toastShort("服务器异常！");
						}
						// Runs after every response, including failures, so the pull-to-refresh
						// indicator always stops.
						list.onRefreshComplete();
					}
				});
	}
	
}
