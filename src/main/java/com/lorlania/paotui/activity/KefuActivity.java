/*
 * Shows an online customer-service page in a WebView and offers a button to phone support. initUI
 * shows a progress dialog, then findid binds the views, enables JavaScript and loads the URL
 * passed in the intent extra "url". The dialog closes when the page finishes loading. The contact
 * button opens PhoneDilog with the extra "phoneNumber", and confirming it dials that number
 * through call.
 */
package com.lorlania.paotui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lorlania.library.activity.BaseActivity;
import com.lorlania.paotui.R;
import com.lorlania.paotui.dialog.PhoneDilog;

/**
 * 类描述：在线客服<br>
 */
public class KefuActivity extends BaseActivity {


    private WebView web_show_url;
    private Button btn_lianxi;
    private PhoneDilog mDilog;

    //测试js代码
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void testMethod(WebView webView) {
        // Runs the page's sayHello function through a javascript: URL, so it only has an effect
        // once a page that defines it is loaded.
        String url = "javascript:sayHello()";
        webView.loadUrl(url);
    }

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        showProgressDialog("正在加载", true);
        findid();
        // This is installed after findid has run, so this alert handler replaces the one set
        // there.
        web_show_url.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The page's alerts are read as numbers; any other text is only confirmed.
                try {
                    Integer.valueOf(message);
                } catch (NumberFormatException e) {
                }
                // Confirming the result and returning true closes the alert without a native
                // dialog, so page scripts continue.
                result.confirm();
                return true;

            }
        });
    }

    private void findid() {
        btn_lianxi = viewId(R.id.btn_lianxi);
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        web_show_url = viewId(R.id.web_show_url);
        web_show_url.setHorizontalScrollBarEnabled(false);//水平不显示
        web_show_url.setVerticalScrollBarEnabled(false); //垂直不显示
        WebSettings webSettings = web_show_url.getSettings();
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The caller must supply the URL as the "url" extra. It is loaded before the clients below
        // are attached.
        web_show_url.loadUrl(getIntent().getStringExtra("url"));

        web_show_url.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                testMethod(web_show_url);
            }
        });

        web_show_url.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the progress dialog opened in initUI once loading completes.
                dimissProgressDialog();
            }

        });
        web_show_url.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String
                    message, JsResult result) {
                return true;
            }
        });
    }


    @Override
    public void regUIEvent() {
        btn_lianxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PhoneDilog is built on every tap, with the number read again from the
                // intent.
                mDilog = new PhoneDilog(getIntent().getStringExtra("phoneNumber"), KefuActivity.this, new PhoneDilog.ExitCallback() {
                    @Override
                    public void exitApp() {
                        call(getIntent().getStringExtra("phoneNumber"));
                    }
                });
                mDilog.show();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_kefu;
    }


    private void call(String num) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
        // Without the CALL_PHONE grant the method returns silently: it makes no permission request
        // and dials nothing.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }
}
