/*
 * Fixed-image dialog with two tap targets. The main image opens CouponActivity with extra "type"
 * set to "1" and then dismisses, and the other image only dismisses. onCreate inflates dialog_img,
 * and findid wires both views to this class as their shared click listener.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.CouponActivity;

public class ImgDilog extends Dialog implements View.OnClickListener {
	private ImageView img_tu, img_de;

	public ImgDilog(Activity context) {
		super(context, R.style.my_dialog_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_img);
		findid();
	}

	/**
	 * Must run after setContentView, because findViewById returns null before that and
	 * setOnClickListener would then throw.
	 */
	private void findid() {
		img_tu = (ImageView) findViewById(R.id.img_tu);
		img_tu.setOnClickListener(this);
		img_de = (ImageView) findViewById(R.id.img_de);
		img_de.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_de:
			dismiss();
			break;
		case R.id.img_tu:
			Intent intent = new Intent();
			intent.setClass(getContext(), CouponActivity.class);
			intent.putExtra("type", "1");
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
