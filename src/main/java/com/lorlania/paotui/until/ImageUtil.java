package com.lorlania.paotui.until;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.io.File;

/**
 * Loads images into ImageViews with AQuery (memory and file cache). width is the decode width;
 * 0 keeps the full size. height is not used. An empty url or path leaves the view as it is.
 */
public class ImageUtil {

	public static void loadImageByURL(String url, ImageView imageView, int width, int height, Context context) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new AQuery(context).id(imageView).image(url, true, true, Math.max(width, 0), 0);
	}

	public static void loadImageByFile(String path, ImageView imageView, int width, int height, Context context) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		new AQuery(context).id(imageView).image(new File(path), Math.max(width, 0));
	}
}
