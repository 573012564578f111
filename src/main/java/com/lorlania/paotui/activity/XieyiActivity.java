/*
 * Displays the recharge agreement page loaded from AppContext.Interface + "View/Rechargeprotocol"
 * in a WebView with JavaScript enabled.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;

public class XieyiActivity extends MyBaseActivity {
	private WebView web_view;
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setMyTitle("充值协议");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		web_view=(WebView) viewId(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.loadUrl(AppContext.Interface+"View/Rechargeprotocol");
		web_view.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true without loading anything cancels every link navigation, so the
				// WebView stays on the agreement page.
				return true;
			}
		});
	}

	@Override
	public void regUIEvent() {
		
	}

	@Override
	public int getLayout() {
		return R.layout.activity_xieyi;
	}

}
