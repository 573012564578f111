/*
 * Shows one map POI per row, its name and address fields, looking the two text views up on each
 * call.
 */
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
 * Address search results: each row shows the POI's name and address (the same row layout as
 * NearbyAdapter).
 */
public class AddDresAdapter extends RowsAdapter<PoiInfo> {

	public AddDresAdapter(Context context, List<PoiInfo> list) {
		super(context, list);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating only when convertView is null lets the list reuse rows; the text is set on
			// every call, so a reused row never keeps old values.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).name);
		((TextView) convertView.findViewById(R.id.tv_address)).setText(list.get(position).address);
		return convertView;
	}
}
