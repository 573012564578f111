package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.ImageUtil;

/**
 * Shows one picture full screen (the extra "path" is the picture's address); tapping the picture
 * closes it.
 */
public class SetShowSelectSingleImageActivity extends MyBaseActivity {

	private ImageView img_show;

	@Override
	public int getLayout() {
		return R.layout.activity_show_image;
	}

	@Override
	public void initUI() {
		img_show = viewId(R.id.img_show);
		// Width and height 0: no scaling.
		ImageUtil.loadImageByURL(getIntent().getStringExtra("path"), img_show, 0, 0, this);
	}

	@Override
	public void regUIEvent() {
		img_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void updateUI(Message msg) {

	}
}
