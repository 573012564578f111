/*
 * Builds an invitation text from the server and passes it to the messaging app. initUI disables
 * sending and starts the request; the callback fills content and enables the send button only when
 * the reply's code is "1", so a tap always sends the fetched text. Send puts content in the
 * sms_body extra of an ACTION_SENDTO smsto: intent, then closes; cancel just closes.
 */
package com.lorlania.paotui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * SMS invitation (an Activity styled as a dialog): fetches the invitation link from
 * Member/ShareLinks, shows the invitation text, and "发送短信" opens the SMS editor with that text.
 */
public class MsgShareDialog extends MyBaseActivity {

	private TextView tv_msg_content;
	private Button btn_msg_send;
	/**
	 * Empty until a good reply arrives; then it holds sharecon and links joined by one space.
	 */
	private String content = "";

	@Override
	public int getLayout() {
		return R.layout.activity_msg_share;
	}

	@Override
	public void initUI() {
		tv_msg_content = viewId(R.id.tv_msg_content);
		btn_msg_send = viewId(R.id.btn_msg_send);
		// Nothing can be sent until the link has arrived.
		btn_msg_send.setEnabled(false);
		shareLinks();
	}

	@Override
	public void regUIEvent() {
		viewId(R.id.btn_msg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_msg_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// smsto: with no number leaves the recipient for the user to choose in the SMS
				// editor.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", content);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void updateUI(Message msg) {

	}

	private void shareLinks() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", getSaveData("token"));
		map.put("type", "2");
		map.put("port", "1");
		aq.ajax(AppContext.Interface + "Member/ShareLinks", map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("短信分享链接", object + "");
				// A null object means the request returned no JSON; content stays empty and
				// sending stays disabled.
				if (object == null) {
					toastShort("服务器异常！");
				} else if ("1".equals(object.optString("code"))) {
					JSONObject data = object.optJSONObject("data");
					content = data.optString("sharecon") + " " + data.optString("links");
					tv_msg_content.setText(content);
					btn_msg_send.setEnabled(true);
				} else {
					toastShort(object.optString("msg"));
				}
			}
		});
	}
}
