/*
 * Share sheet that passes the tapped target to the ShareType callback as a number: 1 for
 * tv_share_qq, 2 for tv_share_wx, 3 for tv_share_wx_circle and 4 for tv_share_msg. The close icon
 * dismisses the dialog, and the share taps leave it open.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.BaseDialog;

public class ShareDialog extends BaseDialog {
	private TextView tv_share_qq, tv_share_wx, tv_share_wx_circle, tv_share_msg;
	private ImageView iv_close;
	private ShareType type;

	public ShareDialog(Activity parent, ShareType type) {
		super(parent);
		this.type = type;
	}

	@Override
	public void initUI() {
		findId();
	}

	private void findId() {
		tv_share_qq = (TextView) findViewById(R.id.tv_share_qq);
		tv_share_wx = (TextView) findViewById(R.id.tv_share_wx);
		tv_share_wx_circle = (TextView) findViewById(R.id.tv_share_wx_circle);
		tv_share_msg = (TextView) findViewById(R.id.tv_share_msg);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		// tv_share_qq and tv_share_msg are set GONE here, so the listeners registered on them in
		// regUIEvent cannot fire while they stay hidden.
		tv_share_qq.setVisibility(View.GONE);
		tv_share_msg.setVisibility(View.GONE);
	}

	@Override
	public void regUIEvent() {
		// Uses the views found in initUI, so initUI must have run first or these calls throw.
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_share_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog.this.type.shareType(1);
			}
		});
		tv_share_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog.this.type.shareType(2);
			}
		});
		tv_share_wx_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog.this.type.shareType(3);
			}
		});
		tv_share_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog.this.type.shareType(4);
			}
		});
	}

	@Override
	public int getContentView() {
		return R.layout.dialog_share;
	}

	public interface ShareType {
		void shareType(int type);
	}
}
