// Stand-in for com.shz.photosel.util.PictureUtil (not served): scales a picture file down and
// writes it as a JPEG into a target folder.
package com.shz.photosel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class PictureUtil {
	private static final int MAX_SIDE = 1280;

	/**
	 * Compresses a picture: scales the long side down to within MAX_SIDE, saves it at quality as a
	 * new JPEG under targetPath, and returns its path.
	 * The callers all pass false as the last argument; it has no effect here (the original
	 * is kept).
	 */
	public static String compressImage(Context context, File src, String targetPath, int quality, boolean deleteSrc)
			throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(src, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		while (side / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bm = decode(src, opts);
		if (bm == null) {
			throw new FileNotFoundException("not a picture: " + src);
		}
		File dir = new File(targetPath);
		dir.mkdirs();
		File out = new File(dir, UUID.randomUUID().toString() + ".jpg");
		OutputStream os = new FileOutputStream(out);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
		} finally {
			bm.recycle();
			close(os);
		}
		return out.getPath();
	}

	private static Bitmap decode(File src, BitmapFactory.Options opts) throws FileNotFoundException {
		InputStream in = new FileInputStream(src);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
