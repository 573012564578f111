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
 * Coupons: the value price, the condition of use (a full of "0" is a general coupon, otherwise it
 * is usable on orders of at least full yuan) and the valid period, start_time to end_time.
 */
public class CouponAdapter extends RowsAdapter<HashMap<String, String>> {

	public CouponAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
		super(context, arrayList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
		}
		HashMap<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_price)).setText("¥" + map.get("price"));
		((TextView) convertView.findViewById(R.id.tv_full)).setText(
				"0".equals(map.get("full")) ? "通用劵" : "满" + map.get("full") + "元可用");
		((TextView) convertView.findViewById(R.id.tv_time)).setText(
				"有效期：" + map.get("start_time") + " 至 " + map.get("end_time"));
		return convertView;
	}
}
