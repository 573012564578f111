package com.lorlania.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.until.ImageUtil;

import java.util.ArrayList;

/**
 * 已选图片的宫格：每格显示一个本地图片路径，"camera_default" 一格显示拍照图标。
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> dataList;

	public ImageAdapter(Context context, ArrayList<String> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
		}
		ImageView img_item = (ImageView) convertView.findViewById(R.id.img_item);
		if ("camera_default".equals(dataList.get(position))) {
			img_item.setImageResource(android.R.drawable.ic_menu_camera);
		} else {
			ImageUtil.loadImageByFile(dataList.get(position), img_item, 200, 200, context);
		}
		return convertView;
	}
}
