/*
 * Fills each message row from a string map's title, time and msg entries, inflating a row only
 * when the list has none to recycle.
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
 * Message center: each row shows the title, the time and the content msg.
 */
public class MsgAdapter extends RowsAdapter<HashMap<String, String>> {

	public MsgAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
		super(context, arrayList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, null);
		}
		// The three text views are looked up on every call, since no holder is kept; a missing key
		// gives null text, which a TextView shows as empty.
		HashMap<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(map.get("title"));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(map.get("time"));
		((TextView) convertView.findViewById(R.id.tv_msg)).setText(map.get("msg"));
		return convertView;
	}
}
