/*
 * Binds a list of string maps to the shared nearby row layout, reusing recycled rows and reading
 * the name and address keys per position.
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
 * Search history and place search results: each row shows name and address.
 */
public class NearbyAdapter extends RowsAdapter<HashMap<String, String>> {

	public NearbyAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
		super(context, arrayList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list offers none to reuse; both texts are set on
			// every call, so a reused row loses its old place.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).get("name"));
		((TextView) convertView.findViewById(R.id.tv_address)).setText(list.get(position).get("address"));
		return convertView;
	}
}
