package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.ImageUtil;

/**
 * 全屏查看一张图片（extra "path" 为图片地址），点击图片关闭。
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
		// 宽高传 0：不缩放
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
