package com.lorlania.paotui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * What the row adapters share: a context and the list of rows; getView shows one row.
 */
abstract class RowsAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	RowsAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public T getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
