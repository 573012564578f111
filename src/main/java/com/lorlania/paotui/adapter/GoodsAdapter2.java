/*
 * Fills one label per map from "name", styled as selected when "isxz" is "1" and as unselected
 * otherwise. Views are inflated once and recycled through a ViewHolder kept in the view's tag. A
 * tap calls CheckCallback.backGroup with the position and false and changes no data here. The
 * caller decides the new selection, edits the maps and refreshes the list.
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

public class GoodsAdapter2 extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> lvData=new ArrayList<HashMap<String,String>>();
	private CheckCallback callback;
	/**
	 * The caller's list is held by reference, so getCount and getView read whatever the caller has
	 * put in it.
	 */
	public GoodsAdapter2(Context context,ArrayList<HashMap<String,String>> lvData,CheckCallback callback){
		this.context=context;
		this.lvData=lvData;
		this.callback=callback;
	}
	@Override
	public int getCount() {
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
		// A missing or non-"1" value draws the unselected style. Both looks set background and
		// colour, so recycled views carry nothing over.
		if (lvData.get(position).get("isxz")!=null && "1".equals(lvData.get(position).get("isxz"))) {
			holder.jindu_shaixuan.setBackgroundResource(R.drawable.shaixuan_cb2);
			holder.jindu_shaixuan.setTextColor(context.getResources().getColor(R.color.white));
		}else {
			holder.jindu_shaixuan.setBackgroundResource(R.drawable.shaixuan_cb);
			holder.jindu_shaixuan.setTextColor(context.getResources().getColor(R.color.li_text));
		}
		holder.jindu_shaixuan.setText(lvData.get(position).get("name"));
		// Setting the listener on every bind replaces the previous one, which keeps the reported
		// position in step with recycled views.
		holder.jindu_shaixuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.backGroup(position,false);
				
			}
		});
		return convertView;
	}
	
	
	
	private class ViewHolder{
		TextView jindu_shaixuan;

	}
}
