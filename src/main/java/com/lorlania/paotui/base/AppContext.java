/*
 * Application subclass that, when the process starts, stores itself in a static field, creates the
 * shared location helper and vibrator handle, and starts the Baidu map SDK and JPush. The static
 * fields are filled only in onCreate, so code that reads them, including the toast helper, must
 * run after the application exists.
 */
package com.lorlania.paotui.base;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.lorlania.paotui.until.LocationFaceUtil;
import com.lorlania.paotui.until.SystemUtil;

public  class AppContext extends Application  {

	public static  LocationFaceUtil locationService;
	public static  Vibrator mVibrator;
	private  Context context;
	private static AppContext instance;
	
	public static  String Interface="http://api.errand.example/RunMan/Apifs/";
	public static  String AliPay="http://api.errand.example/paomanage/manage.php/Notify/ZFBpay";
	
	/** 是否为Debug版本 */
	public static final boolean DEBUG_FLAG = true;

	public void onCreate() {
		super.onCreate();
		// Saved first so the static toast helper has a context to build its Toast from.
		instance = this;
		locationService = new LocationFaceUtil();
		mVibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		context=this.getApplicationContext();
		SDKInitializer.initialize(getApplicationContext());
		// Debug logging is switched on before init so that init's own output is logged too.
		JPushInterface.setDebugMode(true); 
        JPushInterface.init(this);     		// 初始化 JPush
     
        Log.e("124", "onCreate:++ " );
        
	}
	public static void LogInfo(String tag,String loginfo){
		Log.e(tag, loginfo);
	}
	 /**
	  * 显示短时间的Toast提示（来自String）
	  */
	 private static Toast toast;

	/**
	 * One Toast is built on first use and then reused, so quick calls replace the visible text
	 * instead of queueing separate toasts.
	 */
	public static void showToatWithShort(String message) {
		if (toast == null)
			toast = Toast.makeText(instance, "", Toast.LENGTH_SHORT);
		toast.setText(message);

		toast.show();
	}

	/**
	 * 判断是否运行在主进程
	 */
	public boolean inMainProcess() {
		String packageName = getPackageName();
		String processName = SystemUtil.getProcessName(this);
		// True only when the name SystemUtil reports equals the package name; a null process name
		// gives false.
		return packageName.equals(processName);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
}
