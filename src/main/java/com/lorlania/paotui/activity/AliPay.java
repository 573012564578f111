/*
 * Starts an Alipay payment as soon as it is constructed and reacts to the outcome on the thread
 * that created it. pay() calls the SDK's PayTask on a new thread and sends the result map to
 * mHandler as an SDK_PAY_FLAG message. The handler shows a success or failure toast. On success it
 * reads the stored "alipay" preference to choose which screen opens next, filling that screen's
 * extras from other stored preferences, so the caller has to write those keys before constructing
 * this class.
 */
package com.lorlania.paotui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lorlania.paotui.until.PayResult;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.Map;

/**
 * 支付宝支付加载
 * 
 */
public class AliPay {

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	private Activity mContext;
	/**
	 * Field initializers run before this body, so mHandler already exists when pay() is started
	 * here; the Activity is kept for toasts, the SDK call and navigation.
	 */
	public AliPay(Activity context, String orderInfo) {
		this.mContext = context;
		pay(orderInfo);
	};
	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread running the
	 * constructor, and handleMessage runs there rather than on the payment thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					// The stored "alipay" value picks the follow-up: "1" opens PublishActivity,
					// "2" EvaluateActivity, and "3" and "5" NeworderdeailActivity; "4" or any
					// other value leaves only the toast.
					if ("1".equals(PreferenceUtil.getStringValue(mContext, "alipay"))) {
						// 跳转界面
						Intent intent = new Intent(mContext, PublishActivity.class);
						// When "paly" is "1" the order_* preference keys are used; any other value
						// uses the alipay_* keys and the plain "money" key.
						if ("1".equals(PreferenceUtil.getStringValue(mContext, "paly"))) {
							// 多种方式切换
							intent.putExtra("order_number", PreferenceUtil.getStringValue(mContext, "order_numbers"));
							intent.putExtra("address", PreferenceUtil.getStringValue(mContext, "order_address"));
							intent.putExtra("phone", PreferenceUtil.getStringValue(mContext, "order_phone"));
							intent.putExtra("shoulng", PreferenceUtil.getStringValue(mContext, "order_shoulng"));
							intent.putExtra("shoulat", PreferenceUtil.getStringValue(mContext, "order_shoulat"));
							intent.putExtra("money", PreferenceUtil.getStringValue(mContext, "order_money"));
						} else {
							// 多种方式切换
							intent.putExtra("order_number", PreferenceUtil.getStringValue(mContext, "alipay_order_number"));
							intent.putExtra("address", PreferenceUtil.getStringValue(mContext, "alipay_address"));
							intent.putExtra("phone", PreferenceUtil.getStringValue(mContext, "alipay_phone"));
							intent.putExtra("shoulng", PreferenceUtil.getStringValue(mContext, "alipay_shoulng"));
							intent.putExtra("shoulat", PreferenceUtil.getStringValue(mContext, "alipay_shoulat"));
							intent.putExtra("money", PreferenceUtil.getStringValue(mContext, "money"));
						}
						mContext.startActivity(intent);
						// The paying screen stays open only when "where" is "1".
						if (!"1".equals(PreferenceUtil.getStringValue(mContext, "where")))
							mContext.finish();
					} else if ("2".equals(PreferenceUtil.getStringValue(mContext, "alipay"))) {
						Intent intent = new Intent(mContext, EvaluateActivity.class);
						intent.putExtra("get_uid", PreferenceUtil.getStringValue(mContext, "get_uid"));
						intent.putExtra("id", PreferenceUtil.getStringValue(mContext, "id"));
						intent.putExtra("order_id", PreferenceUtil.getStringValue(mContext, "order_id"));
						intent.putExtra("yemian", "1");
						mContext.startActivity(intent);
					} else if ("5".equals(PreferenceUtil.getStringValue(mContext, "alipay"))) {
						Intent intent = new Intent(mContext, NeworderdeailActivity.class);
						// Unlike case "3", this reads alipay_order_number and always finishes the
						// paying screen.
						intent.putExtra("order_number", PreferenceUtil.getStringValue(mContext, "alipay_order_number"));
						intent.putExtra("get_uid_phone", "");
						intent.putExtra("istypes", "2");
						mContext.startActivity(intent);
						mContext.finish();
					} else if ("3".equals(PreferenceUtil.getStringValue(mContext, "alipay"))) {
						Intent intent = new Intent(mContext, NeworderdeailActivity.class);
						intent.putExtra("order_number", PreferenceUtil.getStringValue(mContext, "order_number"));
						intent.putExtra("get_uid_phone", "");
						intent.putExtra("istypes", "2");
						mContext.startActivity(intent);
						// The paying screen stays open only when "fabu" is "1".
						if (!"1".equals(PreferenceUtil.getStringValue(mContext, "fabu")))
							mContext.finish();
					} else if ("4".equals(PreferenceUtil.getStringValue(mContext, "alipay"))) {
					}

				} else {
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * 支付宝支付业务
	 * 
	 */
	public void pay(final String orderInfo) {
		Log.i("ljh", orderInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the payment flow returns, which is why this runs on its own
				// thread and passes the result map back through mHandler instead of touching the
				// UI.
				PayTask alipay = new PayTask(mContext);
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
				Log.i("ljh", "run:++ ");
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
