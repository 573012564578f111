package com.lorlania.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.paotui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索历史和地点检索结果：每行显示 name 和 address。
 */
public class NearbyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> arrayList;

	public NearbyAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	public Object getItem(int position) {
		return arrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(arrayList.get(position).get("name"));
		((TextView) convertView.findViewById(R.id.tv_address)).setText(arrayList.get(position).get("address"));
		return convertView;
	}
}
