package com.lorlania.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lorlania.paotui.R;

import java.util.List;

/**
 * 地址检索结果：每行显示 POI 的名称和地址（与 NearbyAdapter 同一行布局）。
 */
public class AddDresAdapter extends RowsAdapter<PoiInfo> {

	public AddDresAdapter(Context context, List<PoiInfo> list) {
		super(context, list);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).name);
		((TextView) convertView.findViewById(R.id.tv_address)).setText(list.get(position).address);
		return convertView;
	}
}
