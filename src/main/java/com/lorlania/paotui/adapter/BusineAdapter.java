/*
 * Shows a set of tappable labels, taking each label's text from the "ping" key of its map and
 * drawing it as selected when "isxz" is "1". A tap only calls CheckCallback.backGroup with the
 * position and false. The adapter never changes "isxz" itself, so the caller has to update the
 * maps and refresh the list before the look changes. Row views are recycled through a ViewHolder
 * stored in the view's tag.
 */
package com.lorlania.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.paotui.R;
import com.lorlania.paotui.interfaced.CheckCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class BusineAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> lvData=new ArrayList<HashMap<String,String>>();
	private CheckCallback callback;
	private AQuery aq;
	public BusineAdapter(Context context,ArrayList<HashMap<String,String>> lvData,CheckCallback callback){
		this.context=context;
		this.lvData=lvData;
		this.callback=callback;
		aq=new AQuery(context);
	}
	public int getCount() {
		return lvData==null?0:lvData.size();
	}
	public Object getItem(int position) {
		return lvData.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_goods, null);
			holder.jindu_shaixuan=(TextView) convertView.findViewById(R.id.jindu_shaixuan);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Any other value, including a missing key, gets the unselected background and text
		// colour. Both branches set both properties, so a recycled view never keeps the look of
		// the row it showed before.
		if (lvData.get(position).get("isxz")!=null && "1".equals(lvData.get(position).get("isxz"))) {
			holder.jindu_shaixuan.setBackgroundResource(R.drawable.shaixuan_cb2);
			holder.jindu_shaixuan.setTextColor(context.getResources().getColor(R.color.white));
		}else {
			holder.jindu_shaixuan.setBackgroundResource(R.drawable.shaixuan_cb);
			holder.jindu_shaixuan.setTextColor(context.getResources().getColor(R.color.li_text));
		}
		holder.jindu_shaixuan.setText(lvData.get(position).get("ping"));
		holder.jindu_shaixuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The listener is replaced on each bind, so the reported position always matches
				// the row now on screen.
				callback.backGroup(position,false);
			}
		});
		return convertView;
	}
	
	public void changeState(int pos){
		
	}
	
	private class ViewHolder{
		TextView jindu_shaixuan;
	}
	
}
