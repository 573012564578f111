package com.lorlania.library.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorlania.library.dialog.AppProgressDialog;

/**
 * Activity template: onCreate sets context and aq, runs onCreateBefore, sets the layout from
 * getLayout(), then initUI() and regUIEvent(), in that order.
 */
public abstract class GDSBaseActivity extends FragmentActivity {

	protected Context context;
	protected AQuery aq;
	protected ProgressDialog pd;

	/** Messages sent here go to updateUI on the main thread. */
	protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			updateUI(msg);
		}
	};

	public abstract int getLayout();

	public abstract void initUI();

	public abstract void regUIEvent();

	public abstract void updateUI(Message msg);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		aq = new AQuery(this);
		onCreateBefore(savedInstanceState);
		setContentView(getLayout());
		initUI();
		regUIEvent();
	}

	/** Runs before the content view is set; empty here. */
	public void onCreateBefore(Bundle savedInstanceState) {
	}

	@Override
	protected void onDestroy() {
		// Only activities that added themselves are tracked; a destroyed one is dropped.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T viewId(int id) {
		return (T) findViewById(id);
	}

	public void toastShort(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void goActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void goActivity(Intent intent) {
		startActivity(intent);
	}

	/** The title bar's back key (android:onClick="back"). */
	public void back(View v) {
		finish();
	}

	/** The wait spinner's message: pd is created once, later calls only change its message. */
	public ProgressDialog setMessageForProgessDialogAdd(String msg) {
		if (pd == null) {
			pd = new AppProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.getWindow().setGravity(Gravity.CENTER);
		}
		pd.setMessage(msg);
		return pd;
	}

	public void showProgressDialog(String msg, boolean cancelable) {
		ProgressDialog dialog = setMessageForProgessDialogAdd(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public void dimissProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}
