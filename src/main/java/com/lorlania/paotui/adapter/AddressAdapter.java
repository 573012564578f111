/*
 * Shows a list of saved addresses, one row per map, and each row can be swiped to reveal a delete
 * button. getView builds a SwipeItemLayout from two inflated layouts and fills it from the map's
 * "address" and "detailed_address" keys. Delete clicks go back to the caller through Callback with
 * the row's position. The adapter removes nothing itself, so the caller owns the list and
 * refreshes the view after a delete.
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
import com.lorlania.paotui.view.SwipeItemLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressAdapter extends BaseAdapter{
	private Context context;
	private Callback callback;
	private ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String,String>>();
	/**
	 * The caller's list is kept by reference, so edits the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	public AddressAdapter(Context context,ArrayList<HashMap<String, String>> arrayList,Callback callback){
		this.context=context;
		this.arrayList=arrayList;
		this.callback=callback;
	}
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for one of its rows.
		return arrayList==null?0:arrayList.size();
	}
	public Object getItem(int position) {
		return arrayList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			View content=LayoutInflater.from(context).inflate(R.layout.item_address, null);
			View menu=LayoutInflater.from(context).inflate(R.layout.item_address2, null);
			convertView=new SwipeItemLayout(content,menu,null,null);
			holder.tv_dizhi=(TextView) convertView.findViewById(R.id.tv_dizhi);
			holder.tv_dizhi2=(TextView) convertView.findViewById(R.id.tv_dizhi2);
			holder.tv_delete_item=(TextView) convertView.findViewById(R.id.tv_delete_item);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_dizhi.setText(arrayList.get(position).get("address"));
		holder.tv_dizhi2.setText(arrayList.get(position).get("detailed_address"));
		// Setting a new listener on every bind replaces the old one, so a recycled row reports the
		// position it shows now and not the one it was built for.
		holder.tv_delete_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.delete(position);
			}
		});
		return convertView;
	}
	public interface Callback{
		public void delete(int position);
	}
	class ViewHolder{
		public TextView tv_dizhi;
		public TextView tv_dizhi2;
		public TextView tv_delete_item;
	}
}
