/*
 * Shows one selectable label per map, taking the text from "name" and the selected look from an
 * "isxz" value of "1". Taps go to CheckCallback.backGroup with the row's position and false, and
 * the map is left untouched. A new selection appears only after the caller edits "isxz" and calls
 * notifyDataSetChanged.
 */
package com.lorlania.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.interfaced.CheckCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> lvData=new ArrayList<HashMap<String,String>>();
	private CheckCallback callback;
	public GoodsAdapter(Context context,ArrayList<HashMap<String,String>> lvData,CheckCallback callback){
		this.context=context;
		this.lvData=lvData;
		this.callback=callback;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never calls getItem or getView on it.
		return lvData==null?0:lvData.size();
	}

	@Override
	public Object getItem(int position) {
		return lvData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_goods, null);
			holder.jindu_shaixuan=(TextView) convertView.findViewById(R.id.jindu_shaixuan);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Both branches set the background and the text colour, or a recycled view would keep its
		// last look. For example, a view first bound to a selected row and then reused for a row
		// whose "isxz" is "0" goes back to shaixuan_cb.
		if (lvData.get(position).get("isxz")!=null && "1".equals(lvData.get(position).get("isxz"))) {
			holder.jindu_shaixuan.setBackgroundResource(R.drawable.shaixuan_cb2);
			holder.jindu_shaixuan.setTextColor(context.getResources().getColor(R.color.white));
		}else {
			holder.jindu_shaixuan.setBackgroundResource(R.drawable.shaixuan_cb);
			holder.jindu_shaixuan.setTextColor(context.getResources().getColor(R.color.li_text));
		}
		holder.jindu_shaixuan.setText(lvData.get(position).get("name"));
		// Replaced on every bind, so the position passed on always belongs to the row now shown.
		holder.jindu_shaixuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				callback.backGroup(position,false);
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		TextView jindu_shaixuan;
	}
}
