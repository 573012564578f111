/*
 * Displays the web page named by the "url" extra in a JavaScript-enabled WebView, with a progress
 * dialog shown until the page finishes loading. findid configures and loads the view, then initUI
 * installs the alert handler that stays in effect.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlania.library.activity.BaseActivity;
import com.lorlania.paotui.R;

public class CouponlingActivity extends BaseActivity {

	@Override
	public void updateUI(Message arg0) {

	}

	@Override
	public void initUI() {
		showProgressDialog("正在加载", true);
		findid();
		// Set after findid returns, so this client replaces the one installed there. Because it
		// confirms every alert, the page's script can go on after each one.
		web_show_url_cou.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The page's alerts are read as numbers; any other text is only confirmed.
				try {
					Integer.valueOf(message);
				} catch (NumberFormatException e) {
				}
				result.confirm();
				return true;
			};
		});
	}

	private void findid() {
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);

		web_show_url_cou = (WebView) viewId(R.id.web_show_url_cou);
		web_show_url_cou.setHorizontalScrollBarEnabled(false);
		web_show_url_cou.setVerticalScrollBarEnabled(false);
		WebSettings settings = web_show_url_cou.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		web_show_url_cou.loadUrl(getIntent().getStringExtra("url"));
		web_show_url_cou.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
		// setWebViewClient replaces the previous client, so only this one is active, and it closes
		// the dialog opened in initUI once each page finishes.
		web_show_url_cou.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dimissProgressDialog();
			}

		});
		// Overwritten by the client that initUI sets right after findid returns.
		web_show_url_cou.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, final String url,
					final String message, JsResult result) {
				return true;
			}

		});
	}

	private WebView web_show_url_cou;

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_couponling;
	}

}
