/*
 * Receives JPush broadcasts. onReceive logs each intent and all its extras through printBundle,
 * then branches on the action. A custom message is passed to HomeDrawActivity.setDialog when that
 * activity has an instance. A registration id, a received or opened notification, a rich-push
 * callback or a connection change is only logged, and any other action is logged as unhandled.
 * Every exception in the handling is caught and logged, so a bad intent only produces a log line.
 */
package com.lorlania.paotui.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.lorlania.paotui.activity.HomeDrawActivity;
import com.lorlania.paotui.dialog.NewAlert_Dialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver  extends BroadcastReceiver{
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			Bundle bundle = intent.getExtras();
			Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
					+ ", extras: " + printBundle(bundle));
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent
					.getAction())) {
				String regId = bundle
						.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {
				Log.d(TAG,
						"[MyReceiver] 接收到推送下来的自定义消息: "
								+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
				
				// When no HomeDrawActivity instance exists, the custom message is only logged and
				// then dropped.
				if (HomeDrawActivity.getInstance()!=null) {
					HomeDrawActivity.getInstance().setDialog(bundle.getString(JPushInterface.EXTRA_MESSAGE));
					
				}
				

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
					.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				// Notification id is read as an int, matching how printBundle reads that key.
				int notifactionId = bundle
						.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
					.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
					.getAction())) {
				// A missing connection flag counts as disconnected.
				boolean connected = intent.getBooleanExtra(
						JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction()
						+ " connected state change to " + connected);
			} else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			Log.e(TAG, "[MyReceiver] onReceive failed", e);
		}

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Builds one "\nkey:..., value:..." line per extra and reads each known key with its typed
		// getter.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra payload is noted once and produces no line.
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					// The extra payload is parsed as a JSON object, and each field becomes its own
					// line under the outer key. For example, {"a":"1"} gives "value: [a - 1]".
					JSONObject json = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" + myKey
								+ " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 应用不在前台时弹出推送消息对话框
	private void processCustomMessage(Context context, Bundle bundle) {
		// Shows the message in a cancelable dialog with a do-nothing OK button, only when
		// HomeDrawActivity.isForeground is false.
		if (!HomeDrawActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.d(TAG, "message" + message);
			new NewAlert_Dialog(context).builder().setCancelable(true)
					.setTitle("推送消息").setMsg(message)
					.setPositiveButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					}).show();
		}
	}
}
