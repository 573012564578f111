/*
 * Shows the user's elm binding status from the Waimai/getMywm endpoint and lets them bind, open
 * the order screen, or unbind. getinfo reads data.elm, sets the status label, the main button's
 * text and the unbind button's visibility, and stores data.elm.url in elmurl. The main button's
 * click handler branches on the text getinfo wrote, so that label doubles as the bound/unbound
 * state. jiechu sends the unbind request and, on success, calls getinfo again to redraw.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class WaimaiIndexActivity extends MyBaseActivity {

	private Button bangelm,jiebangelm;
	private TextView elmstatustxt;
    private ImageView iv_fanhui;
    /**
     * Binding page address from data.elm.url, set on each successful getinfo and null until then;
     * passed as the "url" extra to weburlView.
     */
    private String elmurl;
	@Override
	public void updateUI(Message msg) {
		
	}
	@Override
			public void onResume() {
		super.onResume();
		// Refetches status each time the screen returns to the foreground, for example after the
		// binding web page closes.
		getinfo();
	}

	@Override
	public void initUI() {
		bangelm=(Button) viewId(R.id.bangelm);
		jiebangelm=(Button) viewId(R.id.jiebangelm);
		
		elmstatustxt=(TextView) viewId(R.id.elmstatustxt);
		
		iv_fanhui=(ImageView) viewId(R.id.iv_fanhui);
		getinfo(); 
	}
	@Override
	public void regUIEvent() {
		iv_fanhui.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bangelm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// "去绑定" is the exact text getinfo sets when isb is not "yes", so unbound users go
				// to the binding page and any other label opens ElmorderActivity.
				if (bangelm.getText().toString().equals("去绑定")) {
					Intent intent = new Intent(WaimaiIndexActivity.this, weburlView.class);
					intent.putExtra("titles", "饿了么");
					intent.putExtra("url", elmurl);
					startActivityForResult(intent, 376);
				}else{
					Intent intent = new Intent(WaimaiIndexActivity.this, ElmorderActivity.class);
					startActivity(intent);
				}
			}
		});
		jiebangelm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				jiechu();
			}
		});
	}
	
	private void getinfo(){
		String url=AppContext.Interface+"Waimai/getMywm";
		HashMap<String, String> map=new HashMap<>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		AppContext.LogInfo("map", ""+map);
		aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							final AjaxStatus status) {
						super.callback(url, object, status);

						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONObject data=object.optJSONObject("data");
								JSONObject elmobj=data.optJSONObject("elm");
								AppContext.LogInfo("data", ""+data);
								// Only the exact string "yes" counts as bound; any other value,
								// including a missing key, hides the unbind button.
								if (elmobj.optString("isb").equals("yes")) {
									elmstatustxt.setText("已绑定");
									bangelm.setText("去抓单");
									jiebangelm.setVisibility(View.VISIBLE);
								}else {
									jiebangelm.setVisibility(View.GONE);
									bangelm.setText("去绑定");
									elmstatustxt.setText("");
								}
								elmurl=data.optJSONObject("elm").optString("url");
							}else {
								// A non-"1" code shows the server's msg and leaves the labels and
								// elmurl as they were.
								toastShort(object.optString("msg"));
							}
						}else {
							toastShort("服务器异常！");
						}
					}
				});
	}
	/**
	 * Unbinds via Waimai/cxcall with the same token; the screen changes only through the getinfo
	 * refetch after a "1" code.
	 */
	private void jiechu(){
		String url=AppContext.Interface+"Waimai/cxcall";
		HashMap<String, String> map=new HashMap<>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							final AjaxStatus status) {
						super.callback(url, object, status);

						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								getinfo();
							}else {
								toastShort(object.optString("msg"));
							}
						}else {
							toastShort("服务器异常！");
						}
					}
				});
	}
	@Override
	public int getLayout() {
		return R.layout.waimaiindex;
	}

}
