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
 * Order progress timeline: each row shows the state stxt, the description desc and the time times;
 * the first row (in the order the server gives) is marked in orange.
 */
public class ordersatusAdapter extends RowsAdapter<HashMap<String, String>> {

	public ordersatusAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, Callback callback) {
		super(context, arrayList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ordersatus, null);
		}
		HashMap<String, String> map = list.get(position);
		TextView tv_stxt = (TextView) convertView.findViewById(R.id.tv_stxt);
		tv_stxt.setText(map.get("stxt"));
		((TextView) convertView.findViewById(R.id.tv_desc)).setText(map.get("desc"));
		((TextView) convertView.findViewById(R.id.tv_times)).setText(map.get("times"));
		tv_stxt.setTextColor(context.getResources().getColor(position == 0 ? R.color.orange : R.color.text_color));
		convertView.findViewById(R.id.view_dot).setBackgroundResource(position == 0 ? R.color.orange : R.color.line_gray);
		return convertView;
	}

	/** Callers pass an empty implementation; it has no methods and the adapter does not keep it. */
	public interface Callback {
	}
}
