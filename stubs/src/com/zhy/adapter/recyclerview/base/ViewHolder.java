// Stand-in for com.zhy:base-rvadapter's base.ViewHolder (not served): one row of a CommonAdapter.
package com.zhy.adapter.recyclerview.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {
	public ViewHolder(View itemView) {
		super(itemView);
	}

	/** A view in the row, found by id. */
	public <T extends View> T getView(int viewId) {
		return itemView.findViewById(viewId);
	}
}
