/*
 * Shows the pricing rules page in a WebView with JavaScript on, loaded from the server base
 * address plus "View/Valuationrule". The saved login token is appended to the URL as a query
 * parameter so the server can tailor the page. Because shouldOverrideUrlLoading returns true,
 * links inside the page load nothing.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;

public class ValuationActivity extends MyBaseActivity {
	private WebView web_view;

	@Override
	public int getLayout() {
		return R.layout.activity_valuation;
	}

	@Override
	public void initUI() {
		setMyTitle("计价标准");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		web_view = viewId(R.id.web_view);
		WebSettings webSettings = web_view.getSettings();// 参数设置
		webSettings.setJavaScriptEnabled(true);// 是否可以执行js，默认为false
		web_view.loadUrl(AppContext.Interface + "View/Valuationrule?token="
				+ PreferenceUtil.getStringValue(this, "token"));// 在线地址
		web_view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public void updateUI(Message msg) {

	}

}
