/*
 * Shows the user notice page, loaded from the server base address plus "View/useNotice", in a
 * WebView with JavaScript on. Because shouldOverrideUrlLoading returns true, link taps inside the
 * page load nothing and the view stays on the notice.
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

public class UserActivity extends MyBaseActivity {
	private WebView web_view;

	@Override
	public int getLayout() {
		return R.layout.activity_user;
	}

	@Override
	public void initUI() {
		setMyTitle("用户须知");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		web_view = viewId(R.id.web_view);
		WebSettings webSettings = web_view.getSettings();// 参数设置
		webSettings.setJavaScriptEnabled(true);// 是否可以执行js，默认为false
		web_view.loadUrl(AppContext.Interface + "View/useNotice");// 在线地址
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
