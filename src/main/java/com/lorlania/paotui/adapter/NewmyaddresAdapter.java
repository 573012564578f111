/*
 * Lists saved addresses, one row per map, showing "address", "detailed_address" and "phone" from
 * each. Two parts of the row report back through Callback with the row's position: the tv_budeail
 * layout calls details and iv_image calls canfav. The adapter changes no data itself. Row views
 * are recycled with a ViewHolder stored in the view's tag.
 */
package com.lorlania.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.paotui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NewmyaddresAdapter extends BaseAdapter{
	
	private Context context;
	private Callback callback;
	private ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String,String>>();

	/**
	 * The list is used as given, not copied, so the caller's later edits show after a refresh.
	 */
	public NewmyaddresAdapter(Context context,ArrayList<HashMap<String, String>> arrayList,Callback callback){
		this.context=context;
		this.arrayList=arrayList;
		this.callback=callback;
	}
	
	public int getCount() {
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
			convertView=LayoutInflater.from(context).inflate(R.layout.item_newmyaddress, null);
			holder.tv_budeail = (LinearLayout) convertView.findViewById(R.id.tv_budeail);
			holder.tv_addressname=(TextView) convertView.findViewById(R.id.tv_addressname);
			holder.tv_addressdetail=(TextView) convertView.findViewById(R.id.tv_addressdetail);
			holder.tv_addressphone=(TextView) convertView.findViewById(R.id.tv_addressphone);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_addressname.setText(arrayList.get(position).get("address"));
		holder.tv_addressdetail.setText(arrayList.get(position).get("detailed_address"));
		// The empty test does not throw on null, because "".equals(null) is simply false. That
		// means a missing key and an empty string both fall through to the prompt text.
		if(!"".equals(arrayList.get(position).get("phone")) && arrayList.get(position).get("phone")!=null ){
			holder.tv_addressphone.setText(arrayList.get(position).get("phone"));
		}else {
			// Every branch sets the text, so a recycled row never keeps the previous row's phone
			// number.
			holder.tv_addressphone.setText("补充联系方式");
		}
		// Both listeners are set again on each bind, so they report the current position of a
		// recycled view and not the one it first showed.
		holder.tv_budeail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.details(position);
			}
		});
		holder.iv_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.canfav(position);
			}
		});
		return convertView;
	}

	public interface Callback{
		 public void details(int position);
		 public void canfav(int position);
	}
	
	class ViewHolder{
		TextView tv_addressname;
		TextView tv_addressdetail;
		TextView tv_addressphone;
		ImageView iv_image;
		LinearLayout tv_budeail;
	}
	
}
