/*
 * Abstract activity base on top of GDSBaseActivity that adds string preference shortcuts, title
 * setting, a back handler, a reusable progress dialog and a date formatter; context, aq and pd
 * come from the parent class.
 */
package com.lorlania.paotui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.lorlania.library.activity.GDSBaseActivity;
import com.lorlania.library.dialog.AppProgressDialog;
import com.lorlania.paotui.R;
import com.lorlania.paotui.until.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class MyGDSBaseActivity extends GDSBaseActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
   
	public void setSaveData(String key,String value){
		PreferenceUtil.setStringValue(context, key, value);
	}
	public String getSaveData(String key){
		return PreferenceUtil.getStringValue(context, key);
	}
	
	public void setMyTitle(String title){
		aq.id(R.id.tv_title).text(title);
	}
	
	/**
	 * Takes a View so it can be bound directly as a layout onClick handler.
	 */
	public void back(View v) {
		this.finish();
	}
	
	/** 等待转圈提示内容 */
	public ProgressDialog setMessageForProgessDialogAdd(String msg) {
		// The dialog is built once and kept in pd; later calls only change its message.
		if (pd == null) {
			pd = new AppProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.getWindow().setGravity(Gravity.CENTER);
		}
		pd.setMessage(msg);
		return pd;
	}
	
	
	public static String formatData(String dataFormat,long timeStamp) {
		if(timeStamp==0){
			return "";
		}
		SimpleDateFormat sdf=new SimpleDateFormat(dataFormat);
		// timeStamp is in seconds, e.g. 1500 becomes 1500000 ms; zero is treated as no date and
		// gives an empty string.
		return sdf.format(new Date(timeStamp*1000L));
	}

	@Override
	public void onCreateBefore(Bundle savedInstanceState) {
		super.onCreateBefore(savedInstanceState);
	}
	
}
