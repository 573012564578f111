/*
 * Bottom sheet for paying a given amount: two checkboxes act as a single choice between payment
 * options, and the confirm button closes the sheet and hands the chosen code to ExitCallback.
 * pay_type is "1" for the zhifubao box and "2" for the weixin box; the cancel image only
 * dismisses. Views are looked up and listeners attached in initUI, which is why regUIEvent is
 * empty.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.BaseDialog;

public class ChonzhiDilog extends BaseDialog  implements View.OnClickListener{

	private Button tv_agree;
	private ImageView img_cancel;
 private String pay_prices;
 private TextView tv_money;  
 private RelativeLayout rl_weixin;
 private RelativeLayout rl_zhifubao;
 private CheckBox cb_weixin;
 private CheckBox cb_zhifubao;
 /**
  * Default "2" is what confirm passes on if neither box was tapped.
  */
 private String pay_type="2";
 private ExitCallback callback;
	public ChonzhiDilog(String price,Activity context, ExitCallback callback) {
		super(context);
		 this.callback=callback;
		 this.pay_prices=price;
	}

	@Override
	public void initUI() {
		tv_agree = (Button) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);
		img_cancel = (ImageView) findViewById(R.id.img_cancel);
		img_cancel.setOnClickListener(this);
		rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
		rl_weixin= (RelativeLayout) findViewById(R.id.rl_weixin);
		cb_zhifubao=(CheckBox) findViewById(R.id.cb_zhifubao);
		cb_zhifubao.setOnClickListener(this);
		cb_weixin=(CheckBox) findViewById(R.id.cb_weixin);
		cb_weixin.setOnClickListener(this);
		tv_money=(TextView) findViewById(R.id.tv_money);
		// The price string is shown as passed plus the yuan suffix, e.g. "12.5" becomes "12.5元".
		tv_money.setText(pay_prices+"元");

		
	}

	@Override
	public void regUIEvent() {

	}

	public interface ExitCallback {
		public void exitApp(String pay);
	}

	@Override
	public int getContentView() {
		return R.layout.dialog_chonzhi;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{   
		// Tapping a box always leaves it checked and clears the other, so tapping the checked box
		// cannot leave both empty.
		case R.id.cb_zhifubao:
			cb_zhifubao.setChecked(true);
			cb_weixin.setChecked(false);
			pay_type="1";
			break;
		case R.id.cb_weixin:
			cb_zhifubao.setChecked(false);
			cb_weixin.setChecked(true);
			pay_type="2";
			break;
			case R.id.img_cancel:
			     this.dismiss();
			break;	
		case R.id.tv_agree:
			// Dismissed before the callback runs.
			this.dismiss();
			callback.exitApp(pay_type);
			break;
		default:
			break;
		}
		
	}
	@Override
	public void show() {
		super.show();
		// Applied after super.show() so the window exists; the sheet spans the full width at the
		// bottom, with decor padding removed so it reaches the screen edges.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
	}
}
