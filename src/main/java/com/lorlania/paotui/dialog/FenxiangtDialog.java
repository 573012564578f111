/*
 * Two-button dialog: btn_cans calls callback.callBack and btn_hongbao calls callback.fenxiang,
 * each followed by dismiss. Buttons are found in initUI and wired in regUIEvent, so regUIEvent
 * needs initUI to have run first.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.BaseDialog;

public class FenxiangtDialog  extends BaseDialog {
	private callback callback; 
     
	private Button  btn_cans;
	private Button  btn_hongbao;

	public FenxiangtDialog(Activity parent,
			callback callback) {
		super(parent);
		this.callback=callback;
	}

	@Override
	public void initUI() {
		btn_cans = (Button) findViewById(R.id.btn_cans);
		btn_hongbao =(Button) findViewById(R.id.btn_hongbao);
		
	}

	@Override
	public void regUIEvent() {
		btn_cans.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs while the dialog is still showing; it closes right after.
				callback.callBack();
				dismiss();
			}
		});
		
		btn_hongbao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.fenxiang();
				dismiss();
			}
		});

	}
     public interface callback {
    	 public void callBack(); 
    	 public void fenxiang(); 
     }
	
	@Override
	public int getContentView() {
		return R.layout.fenxiang_dialog_message;
	}

}
