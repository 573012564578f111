/*
 * Picks each cell's picture from its string and reuses recycled cells; file pictures go through
 * ImageUtil at a fixed thumbnail size.
 */
package com.lorlania.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.until.ImageUtil;

import java.util.ArrayList;

/**
 * Grid of the picked pictures: each cell shows one local picture path; the "camera_default" cell
 * shows the camera icon.
 */
public class ImageAdapter extends RowsAdapter<String> {

	public ImageAdapter(Context context, ArrayList<String> dataList) {
		super(context, dataList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
		}
		ImageView img_item = (ImageView) convertView.findViewById(R.id.img_item);
		// Comparing from the literal keeps a null entry on the file branch instead of throwing
		// here.
		if ("camera_default".equals(list.get(position))) {
			img_item.setImageResource(android.R.drawable.ic_menu_camera);
		} else {
			// Unlike the full-screen view's 0, 0, each thumbnail is loaded with 200 by 200 as its
			// size.
			ImageUtil.loadImageByFile(list.get(position), img_item, 200, 200, context);
		}
		return convertView;
	}
}
