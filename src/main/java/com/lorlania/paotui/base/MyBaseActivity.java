package com.lorlania.paotui.base;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App activity base: MyGDSBaseActivity's template and helpers, plus image compression, time
 * formatting and goActivityFinish.
 */
public abstract class MyBaseActivity extends MyGDSBaseActivity {

	/**
	 * Writes the bitmap as a JPEG (quality 60) to the cache dir and returns that file, for a
	 * multipart upload. A failed write is logged and the file is returned as it is.
	 */
	public File compressImage(Bitmap bitmap) {
		File file = new File(getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** Seconds timestamp as yyyy-MM-dd HH:mm; 0 gives "". */
	public String timedate(long time) {
		return formatData("yyyy-MM-dd HH:mm", time);
	}

	public void goActivityFinish(Intent intent) {
		startActivity(intent);
		finish();
	}
}
