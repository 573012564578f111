/*
 * Shows a poster image loaded from a URL in a styled dialog. Tapping the poster opens its link in
 * weburlView and closes the dialog, and tapping the second image only closes it. Both URLs come
 * from the constructor and are read later in findid and onClick.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.weburlView;
import com.lorlania.paotui.until.ImageUtil;

public class HaibaoDialog extends Dialog implements View.OnClickListener {
	private ImageView img_tu, img_de;
	private String imgurl;
	private String hrefurl;

	public HaibaoDialog(Activity context, String imgurl, String hrefurl) {
		super(context, R.style.my_dialog_style);
		this.imgurl = imgurl;
		this.hrefurl = hrefurl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_img_haibao);
		findid();
	}

	private void findid() {
		img_tu = (ImageView) findViewById(R.id.img_tu);
		img_tu.setOnClickListener(this);
		img_de = (ImageView) findViewById(R.id.img_de);
		img_de.setOnClickListener(this);
		// Loading starts only after both views are found; 300 and 400 are passed unchanged to
		// ImageUtil.
		ImageUtil.loadImageByURL(imgurl, img_tu, 300, 400, getContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_de:
			dismiss();
			break;
		case R.id.img_tu:
			Intent intent = new Intent();
			// A null or empty link leaves the dialog open and starts nothing, so the poster tap
			// does nothing.
			if (hrefurl == null || "".equals(hrefurl)) {
				return;
			}
			intent.setClass(getContext(), weburlView.class);
			intent.putExtra("type", "1");
			intent.putExtra("url", hrefurl);
			getContext().startActivity(intent);
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface ExitCallback {
		void exitApp();
	}
}
