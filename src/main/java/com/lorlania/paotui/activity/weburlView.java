/*
 * Opens the URL from the "url" extra in a WebView, titled by the "titles" extra, and lets the page
 * talk back to the app. A link with the scheme okcity is parsed into lng, lat and cityname extras,
 * returned with RESULT_OK, and the activity closes; a JavaScript alert whose message is "okd" just
 * closes it. A progress dialog covers loading until a page finishes.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;

import java.net.URLDecoder;

public class weburlView extends MyBaseActivity {
	private WebView web_view;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setMyTitle("活动");
		// The default title stays only when the extra is exactly the empty string.
		if (!"".equals(getIntent().getStringExtra("titles"))) {
			setMyTitle(getIntent().getStringExtra("titles"));
		}
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		showProgressDialog("正在加载", true);
		web_view = (WebView) viewId(R.id.web_view);
		web_view.setHorizontalScrollBarEnabled(false);// 水平不显示
		web_view.setVerticalScrollBarEnabled(false); // 垂直不显示
		WebSettings webSettings = web_view.getSettings();
		webSettings.setJavaScriptEnabled(true);// 允许JS
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js弹出页面
		web_view.loadUrl(getIntent().getStringExtra("url"));
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// Page finish dismisses the dialog shown above.
		web_view.setWebViewClient(new WebViewClient() {
			// 页面加载完成后关闭加载框
			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				dimissProgressDialog();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isReturn = true;
				final Uri uri = Uri.parse(url);
				if (uri.getScheme().equals("okcity")) {// 判断是否是我们规定好的标志来判断js方法
					// If the URL has too few segments the exception is caught, the activity stays
					// open and isReturn stays true, so the load is still blocked.
					try {
						// 截取字符，获取到js需要返回的值
						String temp[] = url.split("/");
						System.out.println("collection==" + url + "==="
								+ temp[1]);
						Intent intent = new Intent();
						intent.putExtra("lng", temp[2]);
						intent.putExtra("lat", temp[3]);
						// 返回cityname处理乱码问题。
						intent.putExtra("cityname",
								URLDecoder.decode(temp[1], "utf-8"));
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {

					}

				} else {
					// Other schemes defer to the default handling, which lets the WebView load
					// them.
					isReturn = super.shouldOverrideUrlLoading(view, url);
				}
				return isReturn;
			}

		});
		web_view.setWebChromeClient(new WebChromeClient() {

			// 接收网页对话框弹出
			@Override
			public boolean onJsAlert(WebView view, final String url,
					String message, JsResult result) {
				if (message.equals("okd")) {
					finish();
				}
				// Every alert is confirmed at once and true is returned, so no native dialog
				// appears.
				result.confirm();
				return true;
			}
		});
		Log.i("ljh", "urlurlurlurl++: " + getIntent().getStringExtra("url"));
	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_valuation;
	}

}
