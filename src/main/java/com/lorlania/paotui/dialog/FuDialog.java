/*
 * Three-button choice dialog: btn_xianjin calls MyListener.refreshActivity, btn_xianshang calls
 * OnlineActivity, and btn_cancel just closes it. Views are found in initUI and listeners attached
 * in regUIEvent, which relies on that order.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.BaseDialog;

public class FuDialog extends BaseDialog {
	private Context context;
	private MyListener listener;
	private Button btn_xianshang;
	private Button btn_xianjin;
	private Button btn_cancel;

	public FuDialog(Activity context, MyListener myListener) {
		super(context);
		this.context = context;
		this.listener = myListener;
	}

	@Override
	public void initUI() {
		btn_xianjin = (Button) findViewById(R.id.btn_xianjin);
		btn_xianshang = (Button) findViewById(R.id.btn_xianshang);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	public void regUIEvent() {
		btn_xianjin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each choice notifies the listener first and then dismisses.
				listener.refreshActivity();
				dismiss();

			}
		});
		btn_xianshang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnlineActivity();
				dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel reports nothing to the listener, so the caller sees no callback at all
				// for this choice.
				dismiss();
			}
		});
	}

	public interface MyListener {
		public void refreshActivity();

		public void OnlineActivity();
	}

	@Override
	public int getContentView() {
		return R.layout.activity_fukuan;
	}
	
	
}
