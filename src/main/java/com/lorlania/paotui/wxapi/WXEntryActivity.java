/*
 * Receives WeChat SDK callbacks and turns a successful authorisation into a server login. onCreate
 * and onNewIntent hand each incoming intent to the SDK client, which calls onResp. onResp passes a
 * successful SendAuth code to wxLogin and then closes this activity, whatever the response was.
 * wxLogin posts the code with device details; on an answer code of "1" it saves the session and
 * enterprise fields in PreferenceUtil, sets the push alias, and opens either the enterprise orders
 * screen, the home screen, or phone binding. The static loginActivity must be set before the
 * response arrives, because the request and the navigation both run on it rather than on this
 * activity.
 */
package com.lorlania.paotui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.activity.ChangePhoneActivity;
import com.lorlania.paotui.activity.EnterpriseOrderActivity;
import com.lorlania.paotui.activity.HomeDrawActivity;
import com.lorlania.paotui.activity.LoginActivity;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.SystemUtil;
import com.lorlania.paotui.jpush.TagAliasOperatorHelper;
import com.lorlania.paotui.until.PreferenceUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * WeChat login and share callback. When authorisation succeeds, it logs in on the server with the
 * code (Thirdparty/WX_login); then, as with QQ login, the login is saved and the home screen opens.
 * Other callbacks, such as sharing, just close.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The app id the SDK client is created with in onCreate; LoginTest's simulated WeChat response
     * names the same id in its content.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /** Set by the login screen in its initUI; the login request and navigation both run on it. */
    public static LoginActivity loginActivity;

    /** The enterprise details the login returns, stored in PreferenceUtil under the same keys. */
    private static final String[] ENTERPRISE_KEYS = {"address_b", "id", "uid", "name", "license", "address",
            "phone", "state", "time", "pinlei", "deaddress", "identity", "realname", "zhengimg", "fanimg",
            "logoimg", "lat", "lon"};

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // handleIntent answers false for an intent the SDK cannot handle; the activity then closes
        // at once instead of staying open with no UI.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest callback rather than the one that first
        // created this instance.
        setIntent(intent);
        // A callback delivered to an instance that is already running is routed the same way as
        // the first one, through onResp.
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat get no handling; only responses lead anywhere.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful SendAuth response with a registered login screen leads to login. A
        // cancelled or denied authorisation, a share result, or a null loginActivity just closes
        // this activity. The type check comes first, which is what makes the cast below hold.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK
                && loginActivity != null) {
            wxLogin(loginActivity, ((SendAuth.Resp) resp).code);
        }
        // finish runs right after the login request is sent, not after its answer; the callback
        // works on the login screen, so closing this activity does not cut it off.
        finish();
    }

    /**
     * Sends the code to Thirdparty/WX_login through an AQuery bound to the login screen; the JSON
     * answer is handled in the callback on the main thread.
     */
    private static void wxLogin(final LoginActivity act, String code) {
        String url = AppContext.Interface + "Thirdparty/WX_login";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        // Brand, then model and OS version in parentheses with two spaces between them; for
        // example, brand X, model Y and version 10 give "X(Y  10)".
        map.put("phonetype",
                SystemUtil.getDeviceBrand() + "(" + SystemUtil.getSystemModel() + "  "
                        + SystemUtil.getSystemVersion() + ")");
        map.put("vison", "v2");
        AppContext.LogInfo("map", "" + map);
        new AQuery(act).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("微信登入", "" + object);
                // A null object means the request failed or the answer was not JSON; nothing is
                // shown, and the login screen stays as it is.
                if (object == null) {
                    return;
                }
                // Any code other than the string "1" is a refusal; the server's msg is shown as a
                // toast, and nothing is stored.
                if (!"1".equals(object.optString("code"))) {
                    Toast.makeText(act, object.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(act, "登入成功!", Toast.LENGTH_SHORT).show();
                JSONObject data = object.optJSONObject("data");
                // Registers the user id as this device's JPush alias.
                JPushInterface.setAlias(act, TagAliasOperatorHelper.sequence, data.optString("id"));
                // Token, login flag and type are saved before any navigation, so the next screen
                // finds the session.
                PreferenceUtil.setStringValue(act, "token", data.optString("token"));
                PreferenceUtil.setBooleanValue(act, "isLogin", true);
                PreferenceUtil.setStringValue(act, "type", data.optString("type"));

                // Type "3" opens the enterprise order screen; any other type, including a missing
                // one that optString reads as "", opens the home screen. For example, type "1"
                // leads to HomeDrawActivity.
                Intent intent = new Intent(act, "3".equals(data.optString("type"))
                        ? EnterpriseOrderActivity.class : HomeDrawActivity.class);
                intent.putExtra("type", data.optString("type"));
                intent.putExtra("logintimes", data.optString("logintimes"));
                intent.putExtra("couponnum", data.optString("couponnum"));
                // Enterprise fields are copied only when the record is present; otherwise only
                // state is cleared, and the other enterprise keys keep whatever they held before.
                JSONObject enterprise = data.optJSONObject("enterprise");
                if (enterprise != null) {
                    intent.putExtra("state", enterprise.optString("state"));
                    for (String key : ENTERPRISE_KEYS) {
                        PreferenceUtil.setStringValue(act, key, enterprise.optString(key));
                    }
                    // city, lat and lon are saved a second time under the search-city and
                    // login-position keys, so lat and lon end up under both their own keys and
                    // these.
                    PreferenceUtil.setStringValue(act, "sech_city", enterprise.optString("city"));
                    PreferenceUtil.setStringValue(act, "login_lat", enterprise.optString("lat"));
                    PreferenceUtil.setStringValue(act, "login_lon", enterprise.optString("lon"));
                } else {
                    PreferenceUtil.setStringValue(act, "state", "");
                }
                // A WeChat account with no phone number binds one first (ChangePhoneActivity's
                // binding mode, which goes on to the home screen itself after login).
                if ("".equals(data.optString("phone"))) {
                    // An empty phone replaces the intent built above, which drops its type,
                    // logintimes and state extras. optString gives "" for a missing phone too, so
                    // a missing field also leads here.
                    intent = new Intent(act, ChangePhoneActivity.class);
                    intent.putExtra("wxland", "1");
                    intent.putExtra("login_type", "2");
                }
                // Both the start and the finish act on the login screen, which leaves it off the
                // back stack.
                act.startActivity(intent);
                act.finish();
            }
        });
    }
}
