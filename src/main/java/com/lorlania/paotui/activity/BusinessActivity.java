/*
 * Lets the user pick one business category from a fixed list shown in a grid and returns it to the
 * caller. initUI builds one map per name in ping, marking the entry equal to the "isok" extra,
 * then hands the list to BusineAdapter, whose callback toggles selections. Choosing an unmarked
 * entry returns its name as "type" with result code 273 and closes the screen.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.BusineAdapter;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.interfaced.CheckCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessActivity extends MyBaseActivity {

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setMyTitle("经营品类");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		gridView = ((GridView) viewId(R.id.grid_pinglei));
				// Must run before the adapter is built, because setPinData replaces pingarray with
				// a new list.
				setPinData();
		adapter = new BusineAdapter(BusinessActivity.this, pingarray,
				new CheckCallback() {
					
					@Override
					public void backGroup(int position, boolean isSelect) {
						spo = position;
						// Clears every entry except the tapped one; finish() does not stop the
						// loop, so tapping position 3, for example, still resets positions 4 to 15
						// before notifyDataSetChanged.
						for (int i = 0; i < pingarray.size(); i++) {
								if (position == i) {
									if ("0".equals(pingarray.get(position).get(
											"isxz"))) {
										pingarray.get(position).put("isxz", "1");
										type = pingarray.get(position).get(
												"ping");
										Intent intent = new Intent();
										intent.putExtra("type", type);
										BusinessActivity.this.setResult(
												273, intent);
										finish();
									} else {
										// Tapping the already marked entry unmarks it and sets no
										// result.
										pingarray.get(position).put("isxz", "0");
										type = "";
									}
								} else {
									pingarray.get(i).put("isxz", "0");
								}
						}
						adapter.notifyDataSetChanged();
					}
				});
		gridView.setAdapter(adapter);
	}

	@Override
	public void regUIEvent() {

	}

	private GridView gridView;
	private ArrayList<HashMap<String, String>> pingarray = new ArrayList<HashMap<String, String>>();
	private String[] ping = {"食品小吃", "便利店", "饮料", "水果生鲜", "蛋糕", "鲜花",
			"小龙虾", "茶餐厅", "酒品商行", "火锅", "寿司", "医药", "数码", "服装",
			"小商品市场", "其他" };
	private boolean IsSelect = false;
	private BusineAdapter adapter;
	private int spo;
	private String type = "";

	private void setPinData() {
		pingarray = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < ping.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ping", ping[i]);
			map.put("IsSelect", IsSelect + "");
			// With no "isok" extra, or an empty one, nothing starts marked; otherwise only the
			// name exactly equal to it does.
			if (getIntent().getStringExtra("isok") == null
					|| "".equals(getIntent().getStringExtra("isok"))) {
				map.put("isxz", "0");
			} else {
				if (getIntent().getStringExtra("isok").equals(ping[i])) {
					map.put("isxz", "1");
				} else {
					map.put("isxz", "0");
				}
			}
			pingarray.add(map);
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_business;
	}

}
