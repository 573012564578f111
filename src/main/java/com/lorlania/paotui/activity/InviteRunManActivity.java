/*
 * Shows the user's saved invite code and a share button that opens a bottom ShareDialog. Option 4
 * opens MsgShareDialog. Any other option goes to ShareLinks, which fetches a link, title and share
 * text from Member/ShareLinks; for options 2 and 3 it then sends a WeChat web-page message to chat
 * or Moments. The callback stores the share text in the sharecon field and WXShare reads it back,
 * so that assignment has to happen first.
 */
package com.lorlania.paotui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.MsgShareDialog;
import com.lorlania.paotui.dialog.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类描述： 邀请跑男
 */
public class InviteRunManActivity extends MyBaseActivity {

    private TextView tv_invite_code, tv_btn_share;
    private ShareDialog dialog;
    /**
     * Share text from the last successful ShareLinks response. It stays empty until then and is
     * used as the WeChat message description.
     */
    private String sharecon = "";

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("邀请好友");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        findID();
        // The invite code comes from locally saved data under "incode", not from a request.
        tv_invite_code.setText(getSaveData("incode"));
    }

    private void findID() {
        tv_invite_code = viewId(R.id.tv_invite_code);
        tv_btn_share = viewId(R.id.tv_btn_share);
    }

    @Override
    public void regUIEvent() {
        tv_btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused afterwards, so its ShareType
                // callback is created only once.
                if (null == dialog) {
                    dialog = new ShareDialog(InviteRunManActivity.this, new ShareDialog.ShareType() {
                        @Override
                        public void shareType(int type) {
                            // 4 is the message option, while 2 and 3 are WeChat scenes in
                            // ShareLinks. 1 reaches ShareLinks but shares nothing.
                            if (type == 4) {
                                goActivity(MsgShareDialog.class);
                            } else {
                                ShareLinks(type);
                            }
                        }
                    });
                    dialog.show(Gravity.BOTTOM);
                } else {
                    dialog.show(Gravity.BOTTOM);
                }
            }
        });
    }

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
                        // This must be assigned before the WXShare calls below, because WXShare
                        // reads sharecon as the description. A response without sharecon sets it
                        // to an empty string, per optString.
                        sharecon = json_data.optString("sharecon");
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
                    // A null object means no parsable JSON came back, so only this generic error
                    // is shown.
                    toastShort("服务器异常！");
                }
            }
        });
    }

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
        msg.description = sharecon;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        // The logo is redrawn at 200x200 with filtering for the thumbnail.
        Bitmap bmp = Bitmap.createScaledBitmap(thumb, 200, 200, true);
        msg.setThumbImage(bmp);
// 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // For example, currentTimeMillis 123 gives the transaction "webpage123", so separate taps
        // get different ids unless they fall in the same millisecond.
        req.transaction = buildTransaction("webpage");// transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = share_type;
// 调用api接口发送数据到微信
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Returns only the millis string when type is null. Every call here passes "webpage".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public int getLayout() {
        // Uses its own layout, separate from the one InviteFriendsActivity uses.
        return R.layout.activity_invite_friends_ii;
    }

}
