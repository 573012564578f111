/*
 * Shows the about page in a web view that loads the server's about page with JavaScript on, while
 * taps on links inside it go nowhere. All setup happens in initUI; updateUI and regUIEvent do
 * nothing, and getLayout supplies the layout that holds the view.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;

public class AboutActivity extends MyBaseActivity {

    private WebView web_view;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {

        setMyTitle("关于我们");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        web_view= (WebView) viewId(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        // The address is the shared AppContext.Interface prefix plus the page path, so it follows
        // whatever base address that field holds.
        web_view.loadUrl(AppContext.Interface+"View/Aboutus");
        web_view.setWebViewClient(new WebViewClient(){
            // Links inside the page are not followed.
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
    public int getLayout() {
        return R.layout.activity_about;
    }


}
