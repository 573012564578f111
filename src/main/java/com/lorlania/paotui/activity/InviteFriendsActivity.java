/*
 * Lets the user share an invite link to WeChat chat or Moments, or open a message-sharing screen.
 * Each WeChat tap calls ShareLinks with a scene number. ShareLinks fetches the link and title from
 * Member/ShareLinks using the saved token and hands them to WXShare. WXShare builds a web-page
 * message with a fixed description and the scaled app logo as its thumbnail, then sends it through
 * the WeChat SDK. Nothing is cached, so every tap makes a new request.
 */
package com.lorlania.paotui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.MsgShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类描述： 邀请好友
 */
public class InviteFriendsActivity extends MyBaseActivity {

    private TextView tv_share_qq, tv_share_wx, tv_share_wx_circle, tv_share_msg;

    private String sharetitle = "", sharecon = "";

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("邀请好友");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        findId();
    }

    private void findId() {
        tv_share_qq = viewId(R.id.tv_share_qq);
        tv_share_wx = viewId(R.id.tv_share_wx);
        tv_share_wx_circle = viewId(R.id.tv_share_wx_circle);
        tv_share_msg = viewId(R.id.tv_share_msg);
    }

    @Override
    public void regUIEvent() {
        tv_share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 selects the WeChat chat scene (WXSceneSession) in the switch inside
                // ShareLinks.
                ShareLinks(2);
            }
        });
        tv_share_wx_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 selects the Moments scene (WXSceneTimeline).
                ShareLinks(3);
            }
        });
        tv_share_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message option skips the server call and opens MsgShareDialog through
                // goActivity.
                goActivity(MsgShareDialog.class);
            }
        });
    }

    /**
     * type is read only inside the callback, so it is final. The request parameters are the same
     * for every type, and the scene is chosen after the response arrives.
     */
    private void ShareLinks(final int type) {
        HashMap<String, Object> ajaxMap = new HashMap<String, Object>();
        ajaxMap.put("token", getSaveData("token"));
        ajaxMap.put("type", "2");
        ajaxMap.put("port", "1");
        aq.progress("正在分享...").ajax(AppContext.Interface + "Member/ShareLinks", ajaxMap, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("分享获取链接地址", object + "");
                if (null != object) {
                    if ("1".equals(object.optString("code"))) {
                        JSONObject json_data = object.optJSONObject("data");
                        sharecon = json_data.optString("sharecon");
                        // Case 1 fetches the link but shares nothing. Any number other than 2 or 3
                        // also falls through without sharing.
                        switch (type) {
                            case 1:
                                break;
                            case 2:
                                WXShare(json_data.optString("links"), json_data.optString("sharetitle"), SendMessageToWX.Req.WXSceneSession);
                                break;
                            case 3:
                                WXShare(json_data.optString("links"), json_data.optString("sharetitle"), SendMessageToWX.Req.WXSceneTimeline);
                                break;
                        }

                    } else {
                        toastShort(object.optString("msg"));
                    }

                } else {
                    // A null object, as when the request fails or the body is not JSON, gives this
                    // generic error toast instead of a server message.
                    toastShort("服务器异常！");
                }
            }
        });
    }

    /**
     * 微信分享
     */
    private void WXShare(String webpage, String share_title, int share_type) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);

// 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

//创建一个WXWebpageObject ：
        WXWebpageObject webpage1 = new WXWebpageObject();
//赋值：
        webpage1.webpageUrl = webpage;
//创建WXMediaMessage：
        WXMediaMessage msg = new WXMediaMessage(webpage1);
//WXMediaMessage对象的标题：
        msg.title = share_title;
        // The description is this fixed text, not the sharecon returned by the server.
        msg.description = "示例速送，同城帮送，比快更快，首单只需两元起";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        // The logo is redrawn at 200x200 with filtering before it is set as the thumbnail.
        Bitmap bmp = Bitmap.createScaledBitmap(thumb, 200, 200, true);
        msg.setThumbImage(bmp);
// 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");// transaction字段用于唯一标识一个请求
        req.message = msg;
        // share_type is the scene constant chosen in ShareLinks; it decides whether the page goes
        // to a chat or to Moments.
        req.scene = share_type;
// 调用api接口发送数据到微信
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the prefix, so "webpage" at millis 123
        // yields "webpage123". A null prefix yields just "123".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_invite_friends;
    }

}
