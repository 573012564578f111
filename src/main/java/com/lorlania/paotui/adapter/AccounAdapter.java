/*
 * Fills balance rows from string maps; an inflated row keeps its three text views in a ViewHolder
 * tag, so a recycled row skips the lookups.
 */
package com.lorlania.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlania.paotui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Balance details: each row shows the description msg, the time and the amount price. A type of "1"
 * is income (+, orange); anything else is spending (-).
 */
public class AccounAdapter extends RowsAdapter<HashMap<String, String>> {

	public AccounAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
		super(context, arrayList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are found once; a recycled convertView already
		// carries its holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_accoun, null);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		holder.tv_msg.setText(map.get("msg"));
		holder.tv_time.setText(map.get("time"));
		// Comparing on the literal sends a missing type to the minus branch; the price shows as
		// given, e.g. type "1" with price "12.5" shows "+12.5".
		if ("1".equals(map.get("type"))) {
			holder.tv_price.setText("+" + map.get("price"));
			// Each branch sets its own color because a recycled row still has the color its last
			// position gave it.
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.orange));
		} else {
			holder.tv_price.setText("-" + map.get("price"));
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.text_color));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_msg, tv_time, tv_price;
	}
}
