/*
 * Runs the sign-in screen, which offers four ways in: phone plus SMS code, phone plus password,
 * QQ, and WeChat. The SMS, password and QQ paths post to the backend, and on a success code they
 * store the returned token and profile in preferences and register the push alias and registration
 * id. They then open the enterprise order screen when the stored type is "3", or the home drawer
 * otherwise, and finish. regUIEvent attaches listeners to the views bound by findID (called from
 * initUI), so initUI must run first. The field `type` decides which inputs both the submit check
 * and login() read.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.dialog.AppProgressDialog;
import com.lorlania.library.view.FilterButton;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyGDSBaseActivity;
import com.lorlania.paotui.base.SystemUtil;
import com.lorlania.paotui.dialog.Alert_Dialog;
import com.lorlania.paotui.jpush.TagAliasOperatorHelper;
import com.lorlania.paotui.until.CountDownTimerUtils;
import com.lorlania.paotui.until.PreferenceUtil;
import com.lorlania.paotui.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends MyGDSBaseActivity {
    /**
     * Static so the static initOpenidAndToken can put the QQ token and openid on it. initUI
     * replaces it with a new instance each time the screen is built.
     */
    public static Tencent mTencent;

    /**
     * Submit button; its listener validates the fields of the current mode and then calls login().
     */
    private FilterButton btn_denglu;
    /**
     * Phone and SMS code inputs used only while type is "1"; ed_phone is also the number that
     * verification() sends the code to.
     */
    private EditText ed_phone, ed_verification;
    /**
     * Tapped to request an SMS code, and handed to CountDownTimerUtils as the view that counts
     * down after a successful send.
     */
    private TextView tv_verification;
    /**
     * Login mode: "1" means phone plus SMS code, "2" means phone plus password. The two tab
     * listeners set it, and btn_denglu and login() branch on it.
     */
    private String type = "1";
    /**
     * tv_forgot opens RetrievalActivity and textView2 opens RegisterActivity; both leave this
     * screen on the back stack.
     */
    private TextView tv_forgot, textView2;
    /**
     * Read by the QQ button handler to choose the logout-then-login path. It is reset to false
     * whenever a QQ login starts or is cancelled.
     */
    boolean isServerSideLogin = false;


    /**
     * verify_login and password_login are the two input panels; ll_disanfang and ll_qqweixin hold
     * the third-party login row, which is shown only in password mode.
     */
    private LinearLayout ll_disanfang, ll_qqweixin, verify_login, password_login;
    /**
     * Mode tabs: the active one is drawn at 16sp and the other at 14sp.
     */
    private TextView tv_login_yanzhen, tv_logindenru;


    /**
     * Password input and the phone input of password mode; mimaphone is a different field from
     * ed_phone, so switching tabs does not carry the number over.
     */
    private EditText ed_passwords, mimaphone;

    /**
     * Toggles whether ed_passwords shows its text in clear.
     */
    private CheckBox cb_kejian;

    /**
     * Tapping these starts QQ login and WeChat authorization respectively.
     */
    private ImageView img_qqlogin, img_weixin;

    /**
     * Passed both to createWXAPI and to registerApp, so the two calls always use the same id.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Created once by initWX and used by the WeChat button to send the authorization request.
     */
    private IWXAPI api;

    private String s = "1";

    /**
     * No handler messages are acted on by this screen.
     */
    @Override
    public void updateUI(Message msg) {

    }

    /**
     * Time in ms of the last Back press that showed the exit hint. Starting at 0 makes the first
     * press always show the hint, because the difference from the current time is far above 2000.
     */
    private long oldTime = 0L;

    /**
     * Prepares the progress dialog that the WeChat button shows and onResume dismisses. It then
     * binds views, exposes this activity to the WeChat callback activity, creates the QQ SDK
     * instance and optionally prompts for a new sign-in.
     */
    @Override
    public void initUI() {

        appProgressDialog = new AppProgressDialog(this);

        findID();
        // Static handle that lets WXEntryActivity reach this screen when the WeChat authorization
        // result comes back.
        WXEntryActivity.loginActivity = this;
        initWX();
        // Must exist before the QQ button, onActivityResult or initOpenidAndToken use mTencent.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // A "login" extra of "false" shows a "please log in again" prompt; any other value, or no
        // extra, shows nothing. Both prompt buttons have empty listeners.
        if(getIntent().getStringExtra("login") != null){
            if("false".equals(getIntent().getStringExtra("login"))){
                new Alert_Dialog(LoginActivity.this).builder()
                        .setCancelable(true).setTitle("提示！")
                        .setMsg("请重新登录").setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                })
                        .setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        }
    }

    /**
     * Binds every view field; include_01 becomes the SMS panel and include_02 the password panel.
     * The listeners in regUIEvent rely on these being set.
     */
    private void findID() {
        tv_login_yanzhen = (TextView) viewId(R.id.tv_login_yanzhen);
        tv_logindenru = (TextView) viewId(R.id.tv_logindenru);
        verify_login = (LinearLayout) viewId(R.id.include_01);
        password_login = (LinearLayout) viewId(R.id.include_02);

        ll_disanfang = (LinearLayout) viewId(R.id.ll_disanfang);
        ll_qqweixin = (LinearLayout) viewId(R.id.ll_qqweixin);

        btn_denglu = (FilterButton) viewId(R.id.btn_denglu);
        ed_phone = (EditText) viewId(R.id.ed_phone);

        ed_passwords = (EditText) viewId(R.id.ed_passwords);
        mimaphone = (EditText) viewId(R.id.ed_mimaphone);

        ed_verification = (EditText) viewId(R.id.ed_verification);
        tv_verification = (TextView) viewId(R.id.tv_verification);
        textView2 = (TextView) viewId(R.id.textView2);
        tv_forgot = (TextView) viewId(R.id.tv_forgot);
        cb_kejian = (CheckBox) viewId(R.id.cb_kejian);

        img_qqlogin = (ImageView) viewId(R.id.img_qqlogin);
        img_weixin = (ImageView) viewId(R.id.img_weixin);

    }

    /**
     * Builds the WeChat API object only if none exists yet, but registers the app id on every
     * call.
     */
    private void initWX() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        }
        api.registerApp(APP_ID);
    }

    /**
     * Layout inflated for this screen.
     */
    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }

    /**
     * Attaches every click and check listener. It uses the fields set by findID, so it depends on
     * initUI having run.
     */
    @Override
    public void regUIEvent() {

        img_qqlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a valid session, a plain QQ login starts. With one, both inner paths log
                // out and log in again, so the user always goes through authorization and
                // loginListener gets a fresh token response. The inner branch also clears
                // isServerSideLogin and logs the start time.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(LoginActivity.this, "all", loginListener);
                    isServerSideLogin = false;
                    // Logs the milliseconds since boot at which the SDK login was launched.
                    Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
                } else {
                    if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆
                        mTencent.logout(LoginActivity.this);
                        mTencent.login(LoginActivity.this, "all", loginListener);
                        isServerSideLogin = false;
                        Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
                        return;
                    }
                    mTencent.logout(LoginActivity.this);
                    mTencent.login(LoginActivity.this, "all", loginListener);
                }
            }
        });

        // Sends a WeChat authorization request with scope snsapi_userinfo and a fixed state
        // string. The reply is handled by WXEntryActivity, not here. The progress dialog shown
        // here stays up until onResume dismisses it when the user comes back.
        img_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "com.lorlania.paotui";
                api.sendReq(req);
                appProgressDialog.show();
            }
        });

        // Switches ed_passwords between visible and masked text. Each branch moves the cursor to
        // the end after changing the input type, so typing continues after the existing text.
        cb_kejian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    ed_passwords.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ed_passwords.setSelection(ed_passwords.getText().length());
                } else {

                    ed_passwords.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ed_passwords.setSelection(ed_passwords.getText().length());
                }
            }
        });

        // Switches to SMS-code mode: type becomes "1", the code panel shows, and the password
        // panel and third-party rows hide.
        tv_login_yanzhen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "1";
                verify_login.setVisibility(View.VISIBLE);
                password_login.setVisibility(View.GONE);

                ll_disanfang.setVisibility(View.GONE);
                ll_qqweixin.setVisibility(View.GONE);
                tv_login_yanzhen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv_logindenru.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        });

        // Switches to password mode: type becomes "2", the password panel and the QQ/WeChat rows
        // show, and the code panel hides.
        tv_logindenru.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "2";
                verify_login.setVisibility(View.GONE);
                password_login.setVisibility(View.VISIBLE);

                ll_disanfang.setVisibility(View.VISIBLE);
                ll_qqweixin.setVisibility(View.VISIBLE);
                tv_logindenru.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv_login_yanzhen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        });
        // Checks only that the two fields of the current mode are non-empty; there is no format
        // check. For example, type "2" with a phone number but an empty password shows "请输入密码!"
        // and sends nothing. The phone field is checked first, so with both fields empty only the
        // phone message appears.
        btn_denglu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(type)) {
                    if (!"".equals(ed_phone.getText().toString())
                            && ed_phone.getText().toString() != null) {
                        if (!"".equals(ed_verification.getText().toString())
                                && ed_verification.getText().toString() != null) {
                            login();
                        } else {
                            toastShort("请输入验证码!");
                        }

                    } else {
                        toastShort("请输入手机号码!");
                    }
                } else {
                    if (!"".equals(mimaphone.getText().toString())
                            && mimaphone.getText().toString() != null) {
                        if (!"".equals(ed_passwords.getText().toString())
                                && ed_passwords.getText().toString() != null) {
                            login();
                        } else {
                            toastShort("请输入密码!");
                        }

                    } else {
                        toastShort("请输入手机号码!");
                    }
                }

            }
        });
        // Requests a code whenever ed_phone is non-empty; any text, even one digit, passes to
        // verification().
        tv_verification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!"".equals(ed_phone.getText().toString())
                        && ed_phone.getText().toString() != null) {
                    verification();
                } else {
                    toastShort("请输入正确手机号!");
                }

            }
        });
        // Opens registration without finishing this screen.
        textView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        // Opens password retrieval without finishing this screen.
        tv_forgot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RetrievalActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the credentials of the current mode to Member/login. Mode "1" sends phone, type "1"
     * and code; mode "2" sends phone and password with no type key. Both add device info and vison
     * "v2". A success response is unpacked into preferences and navigation, and any other code
     * shows the server message.
     */
    private void login() {
        String url = AppContext.Interface + "Member/login";
        HashMap<String, String> map = new HashMap<String, String>();

        if ("1".equals(type)) {
            map.put("phone", ed_phone.getText().toString());
            map.put("type", "1");
            map.put("code", ed_verification.getText().toString());
        } else {
            map.put("phone", mimaphone.getText().toString());
            map.put("password", ed_passwords.getText().toString());
        }
        // Device string built as brand, then "(", model, two spaces, OS version and ")", e.g.
        // "Brand(Model  10)".
        map.put("phonetype",
                SystemUtil.getDeviceBrand() + "(" + SystemUtil.getSystemModel() + "  "
                        + SystemUtil.getSystemVersion() + ")");
        map.put("vison", "v2");


        // Only the parameter names are logged, so the phone, code and password values stay out of
        // the log.
        AppContext.LogInfo("map", "" + map.keySet());

        // The request shows the progress dialog returned by setMessageForProgessDialogAdd while it
        // runs.
        aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map,
                JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("登入", "" + object);
                        Log.i("ljh", "登入js++: " + (object != null ? object.optString("code") : null));
                        // A null object, as when the request fails with no JSON, produces no
                        // message at all. A code of "1" is success; any other code shows the
                        // server's "msg".
                        if (object != null) {
                            if ("1".equals(object.optString("code"))) {

                                toastShort("登入成功!");
                                JSONObject data = object.optJSONObject("data");
                                // Binds the push alias to the member id returned in data; upregid
                                // then sends the push registration id using the new token passed
                                // in directly, so it does not depend on the preference writes
                                // below.
                                JPushInterface.setAlias(LoginActivity.this, TagAliasOperatorHelper.sequence, data.optString("id"));
                                upregid(data.optString("token"), JPushInterface.getRegistrationID(LoginActivity.this));
                                // Stores the token, the logged-in flag and the account type that
                                // later screens read from preferences.
                                PreferenceUtil.setStringValue(LoginActivity.this, "token",
                                        data.optString("token"));
                                PreferenceUtil
                                        .setBooleanValue(LoginActivity.this, "isLogin", true);
                                PreferenceUtil.setStringValue(LoginActivity.this, "type",
                                        data.optString("type"));


                                // The type is read back from preferences right after being
                                // written, so it equals data's "type". "3" routes to the
                                // enterprise order screen, and every other value routes to the
                                // home drawer.
                                if ("3".equals(PreferenceUtil
                                        .getStringValue(LoginActivity.this, "type"))) {
                                    Intent intent = new Intent(LoginActivity.this,
                                            EnterpriseOrderActivity.class);
                                    intent.putExtra("type", data.optString("type"));
                                    intent.putExtra("couponnum", data.optString("couponnum"));
                                    // When an enterprise object is present, its fields are copied
                                    // into preferences and its state goes into the intent. Its
                                    // lat/lon are stored twice, as lat/lon and as
                                    // login_lat/login_lon, and its city as sech_city.
                                    if (!"null".equals(data.optJSONObject("enterprise"))
                                            && data.optJSONObject("enterprise") != null) {
                                        intent.putExtra("state", data.optJSONObject("enterprise")
                                                .optString("state"));
                                        PreferenceUtil
                                                .setStringValue(LoginActivity.this, "address_b",
                                                        data.optJSONObject("enterprise")
                                                                .optString("address_b"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "id",
                                                data.optJSONObject("enterprise").optString("id"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "uid",
                                                data.optJSONObject("enterprise").optString("uid"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "name",
                                                data.optJSONObject("enterprise").optString("name"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "license",
                                                data.optJSONObject("enterprise")
                                                        .optString("license"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "address",
                                                data.optJSONObject("enterprise")
                                                        .optString("address"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "phone",
                                                data.optJSONObject("enterprise").optString("phone"));

                                        PreferenceUtil.setStringValue(LoginActivity.this, "state",
                                                data.optJSONObject("enterprise").optString("state"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "time",
                                                data.optJSONObject("enterprise").optString("time"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "pinlei",
                                                data.optJSONObject("enterprise")
                                                        .optString("pinlei"));
                                        PreferenceUtil
                                                .setStringValue(LoginActivity.this, "deaddress",
                                                        data.optJSONObject("enterprise")
                                                                .optString("deaddress"));

                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "identity",
                                                data.optJSONObject("enterprise")
                                                        .optString("identity"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "realname",
                                                data.optJSONObject("enterprise")
                                                        .optString("realname"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "zhengimg",
                                                data.optJSONObject("enterprise")
                                                        .optString("zhengimg"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "fanimg",
                                                data.optJSONObject("enterprise").optString("fanimg"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "logoimg",
                                                data.optJSONObject("enterprise")
                                                        .optString("logoimg"));

                                        PreferenceUtil.setStringValue(LoginActivity.this, "lat",
                                                data.optJSONObject("enterprise").optString("lat"));

                                        PreferenceUtil.setStringValue(LoginActivity.this, "lon",
                                                data.optJSONObject("enterprise").optString("lon"));

                                        PreferenceUtil.setStringValue(LoginActivity.this, "sech_city",
                                                data.optJSONObject("enterprise").optString("city"));

                                        PreferenceUtil.setStringValue(LoginActivity.this, "login_lat",
                                                data.optJSONObject("enterprise").optString("lat"));

                                        PreferenceUtil.setStringValue(LoginActivity.this, "login_lon",
                                                data.optJSONObject("enterprise").optString("lon"));

                                    } else {
                                        PreferenceUtil.setStringValue(LoginActivity.this, "state",
                                                "");
                                    }
                                    startActivity(intent);
                                    // Finishing removes the login screen, so Back from the next
                                    // screen does not return here.
                                    finish();
                                } else {


                                    // Non-enterprise accounts go to the home drawer, which also
                                    // gets logintimes. This branch copies the same enterprise
                                    // fields as above except lat, lon and city.
                                    Intent intent = new Intent(LoginActivity.this,
                                            HomeDrawActivity.class);
                                    intent.putExtra("type", data.optString("type"));
                                    intent.putExtra("logintimes", data.optString("logintimes"));
                                    intent.putExtra("couponnum", data.optString("couponnum"));
                                    if (!"null".equals(data.optJSONObject("enterprise"))
                                            && data.optJSONObject("enterprise") != null) {
                                        intent.putExtra("state", data.optJSONObject("enterprise")
                                                .optString("state"));
                                        PreferenceUtil
                                                .setStringValue(LoginActivity.this, "address_b",
                                                        data.optJSONObject("enterprise")
                                                                .optString("address_b"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "id",
                                                data.optJSONObject("enterprise").optString("id"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "uid",
                                                data.optJSONObject("enterprise").optString("uid"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "name",
                                                data.optJSONObject("enterprise").optString("name"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "license",
                                                data.optJSONObject("enterprise")
                                                        .optString("license"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "address",
                                                data.optJSONObject("enterprise")
                                                        .optString("address"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "phone",
                                                data.optJSONObject("enterprise").optString("phone"));

                                        PreferenceUtil.setStringValue(LoginActivity.this, "state",
                                                data.optJSONObject("enterprise").optString("state"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "time",
                                                data.optJSONObject("enterprise").optString("time"));
                                        PreferenceUtil.setStringValue(LoginActivity.this, "pinlei",
                                                data.optJSONObject("enterprise")
                                                        .optString("pinlei"));
                                        PreferenceUtil
                                                .setStringValue(LoginActivity.this, "deaddress",
                                                        data.optJSONObject("enterprise")
                                                                .optString("deaddress"));

                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "identity",
                                                data.optJSONObject("enterprise")
                                                        .optString("identity"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "realname",
                                                data.optJSONObject("enterprise")
                                                        .optString("realname"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "zhengimg",
                                                data.optJSONObject("enterprise")
                                                        .optString("zhengimg"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "fanimg",
                                                data.optJSONObject("enterprise").optString("fanimg"));
                                        PreferenceUtil.setStringValue(LoginActivity.this,
                                                "logoimg",
                                                data.optJSONObject("enterprise")
                                                        .optString("logoimg"));
                                    } else {
                                        PreferenceUtil.setStringValue(LoginActivity.this, "state",
                                                "");
                                    }
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                // Shows the server's message on any code other than "1".
                                toastShort(object.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Asks Common/sendCode to text a code to ed_phone with type "2". On a success code it starts a
     * countdown on tv_verification of 60000 ms in 1000 ms steps, so 60 ticks. Each successful send
     * creates a new timer.
     */
    private void verification() {
        String url = AppContext.Interface + "Common/sendCode";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", ed_phone.getText().toString());
        map.put("type", "2");
        Log.i("ljh", "发送验证码++: " + map);

        AppContext.LogInfo("map", "" + map);

        aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map,
                JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("发送验证码", "" + object);
                        Log.i("ljh", "发送验证码js++: " + object);
                        if (object != null) {
                            if ("1".equals(object.optString("code"))) {
                                toastShort("发送成功!");
                                CountDownTimerUtils timerUtils = new CountDownTimerUtils(
                                        tv_verification,
                                        60000,
                                        1000
                                );
                                timerUtils.start();

                            } else {
                                // On failure only the server message is shown and no countdown
                                // starts.
                                toastShort(object.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * 更新极光推送id
     */
    private void upregid(String token, String id) {
        // Sends the push registration id together with the login token to Member/upregid. It shows
        // the progress dialog while running, and the response is only logged.
        String url = AppContext.Interface + "Member/upregid";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("registrationid", id);
        Log.i("ljh", "upregid++: " + id);
        AppContext.LogInfo("map", "" + map.keySet());

        aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map,
                JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("upregid", "" + object);
                    }
                });
    }

    //退出
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every Back key-down, and all other key events get the default dispatch. A
        // second press within 2000 ms sends the whole task to the background instead of finishing.
        // For example, a press at 10000 ms shows the hint and sets oldTime to 10000; a press at
        // 11500 (diff 1500) backgrounds the app, while one at 12500 (diff 2500) shows the hint
        // again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - oldTime) < 2000) {
                //退到后台
                moveTaskToBack(true);
            } else {
                Toast.makeText(getApplicationContext(), "再按一次返回桌面", Toast.LENGTH_SHORT).show();
                oldTime = currentTime;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Listener for QQ login results. Its doComplete runs before BaseUiListener fetches the user
     * profile, so the access token and openid are already on mTencent when getQQToken() is read.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
        }
    };

    /**
     * Common QQ callback. On a non-empty response it calls the doComplete hook, then loads the QQ
     * profile and hands openid, nickname, avatar URL and gender to QQ_login.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null response or an empty JSON object ends the flow with no message and no backend
            // call.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete((JSONObject) response);

            // The openid comes from the login response itself, not from the profile call.
            final String openid = ((JSONObject) response).optString("openid");

            // Profile lookup uses the token that doComplete just installed. Only its onComplete
            // continues to QQ_login; errors and cancellation do nothing, so the user stays on this
            // screen.
            UserInfo userInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object values) {
                    // figureurl_qq_2 is sent as the avatar URL; missing keys become empty strings
                    // through optString.
                    JSONObject data = (JSONObject) values;

                    final String nickname = data.optString("nickname");
                    final String gender = data.optString("gender");
                    final String figureurl_qq_2 = data.optString("figureurl_qq_2");

                    QQ_login(openid, nickname, figureurl_qq_2, gender);
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }

        /**
         * Hook called with the login response before the profile lookup; empty by default and
         * overridden by loginListener.
         */
        protected void doComplete(JSONObject values) {

        }

        /**
         * Login errors are ignored without feedback.
         */
        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
            // On cancel the only effect is clearing isServerSideLogin.
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
        }
    }

    /**
     * Copies the access token, expiry and openid from a QQ login response into mTencent, and only
     * when all three are non-empty. A missing key makes getString throw, which the catch swallows,
     * leaving the session as it was.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN);
            String expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN);
            String openId = jsonObject.getString(Constants.PARAM_OPEN_ID);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * QQ login returns through an activity result. Forwarding REQUEST_LOGIN and REQUEST_APPBAR
     * results to the SDK with loginListener is what triggers BaseUiListener; other request codes
     * only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d("TAG", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        if (requestCode == Constants.REQUEST_LOGIN ||
                requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第三方登陆
     */
    private void QQ_login(String openid, String nickname, String iconurl, String gender) {
        // Posts QQ identity data to Thirdparty/QQ_login. It adds the "wei_sex" preference as sex,
        // plus the same device string and vison "v2" as login(). Unlike login(), it shows no
        // progress dialog and logs the whole map.
        String url = AppContext.Interface + "Thirdparty/QQ_login";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openid", openid);
        map.put("nickname", nickname);
        map.put("iconurl", iconurl);
        map.put("gender", gender);
        map.put("sex", PreferenceUtil.getStringValue(LoginActivity.this, "wei_sex"));
        map.put("phonetype",
                SystemUtil.getDeviceBrand() + "(" + SystemUtil.getSystemModel() + "  "
                        + SystemUtil.getSystemVersion() + ")");
        map.put("vison", "v2");
        AppContext.LogInfo("map", "" + map);

        aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("登入", "" + object);
                Log.i("ljh", "登入js++: " + (object != null ? object.optString("code") : null));
                if (object != null) {
                    // Handles the reply like login(): a null object shows nothing, code "1" stores
                    // the session and navigates, and anything else shows "msg".
                    if ("1".equals(object.optString("code"))) {

                        toastShort("登入成功!");
                        JSONObject data = object.optJSONObject("data");
                        // Same alias registration and registration-id upload as in login(), keyed
                        // on this response's member id and token.
                        JPushInterface.setAlias(LoginActivity.this, TagAliasOperatorHelper.sequence, data.optString("id"));
                        upregid(data.optString("token"), JPushInterface.getRegistrationID(LoginActivity.this));
                        PreferenceUtil.setStringValue(LoginActivity.this, "token",
                                data.optString("token"));
                        PreferenceUtil
                                .setBooleanValue(LoginActivity.this, "isLogin", true);
                        PreferenceUtil.setStringValue(LoginActivity.this, "type",
                                data.optString("type"));


                        // Type "3" goes to the enterprise order screen. In this path the
                        // enterprise branch also stores the enterprise's logintimes, and neither
                        // branch stores lat, lon or city.
                        if ("3".equals(PreferenceUtil
                                .getStringValue(LoginActivity.this, "type"))) {
                            Intent intent = new Intent(LoginActivity.this,
                                    EnterpriseOrderActivity.class);
                            intent.putExtra("type", data.optString("type"));
                            intent.putExtra("couponnum", data.optString("couponnum"));
                            if (!"null".equals(data.optJSONObject("enterprise"))
                                    && data.optJSONObject("enterprise") != null) {
                                intent.putExtra("state", data.optJSONObject("enterprise")
                                        .optString("state"));
                                PreferenceUtil
                                        .setStringValue(LoginActivity.this, "address_b",
                                                data.optJSONObject("enterprise")
                                                        .optString("address_b"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "id",
                                        data.optJSONObject("enterprise").optString("id"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "uid",
                                        data.optJSONObject("enterprise").optString("uid"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "name",
                                        data.optJSONObject("enterprise").optString("name"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "license",
                                        data.optJSONObject("enterprise").optString("license"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "address",
                                        data.optJSONObject("enterprise").optString("address"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "phone",
                                        data.optJSONObject("enterprise").optString("phone"));

                                PreferenceUtil.setStringValue(LoginActivity.this, "state",
                                        data.optJSONObject("enterprise").optString("state"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "time",
                                        data.optJSONObject("enterprise").optString("time"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "pinlei",
                                        data.optJSONObject("enterprise")
                                                .optString("pinlei"));
                                PreferenceUtil
                                        .setStringValue(LoginActivity.this, "deaddress",
                                                data.optJSONObject("enterprise")
                                                        .optString("deaddress"));

                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "identity",
                                        data.optJSONObject("enterprise")
                                                .optString("identity"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "realname",
                                        data.optJSONObject("enterprise")
                                                .optString("realname"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "zhengimg",
                                        data.optJSONObject("enterprise")
                                                .optString("zhengimg"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "fanimg",
                                        data.optJSONObject("enterprise").optString("fanimg"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "logoimg",
                                        data.optJSONObject("enterprise")
                                                .optString("logoimg"));

                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "logintimes",
                                        data.optJSONObject("enterprise").optString("logintimes"));
                            } else {
                                // Clears state when the response has no enterprise object, as in
                                // login().
                                PreferenceUtil.setStringValue(LoginActivity.this, "state",
                                        "");
                            }
                            startActivity(intent);
                            finish();
                        } else {


                            // Other account types open the home drawer with type, logintimes and
                            // couponnum extras.
                            Intent intent = new Intent(LoginActivity.this,
                                    HomeDrawActivity.class);
                            intent.putExtra("type", data.optString("type"));
                            intent.putExtra("logintimes", data.optString("logintimes"));
                            intent.putExtra("couponnum", data.optString("couponnum"));
                            if (!"null".equals(data.optJSONObject("enterprise"))
                                    && data.optJSONObject("enterprise") != null) {
                                intent.putExtra("state", data.optJSONObject("enterprise")
                                        .optString("state"));
                                PreferenceUtil
                                        .setStringValue(LoginActivity.this, "address_b",
                                                data.optJSONObject("enterprise")
                                                        .optString("address_b"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "id",
                                        data.optJSONObject("enterprise").optString("id"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "uid",
                                        data.optJSONObject("enterprise").optString("uid"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "name",
                                        data.optJSONObject("enterprise").optString("name"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "license",
                                        data.optJSONObject("enterprise")
                                                .optString("license"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "address",
                                        data.optJSONObject("enterprise")
                                                .optString("address"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "phone",
                                        data.optJSONObject("enterprise").optString("phone"));

                                PreferenceUtil.setStringValue(LoginActivity.this, "state",
                                        data.optJSONObject("enterprise").optString("state"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "time",
                                        data.optJSONObject("enterprise").optString("time"));
                                PreferenceUtil.setStringValue(LoginActivity.this, "pinlei",
                                        data.optJSONObject("enterprise")
                                                .optString("pinlei"));
                                PreferenceUtil
                                        .setStringValue(LoginActivity.this, "deaddress",
                                                data.optJSONObject("enterprise")
                                                        .optString("deaddress"));

                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "identity",
                                        data.optJSONObject("enterprise")
                                                .optString("identity"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "realname",
                                        data.optJSONObject("enterprise")
                                                .optString("realname"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "zhengimg",
                                        data.optJSONObject("enterprise")
                                                .optString("zhengimg"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "fanimg",
                                        data.optJSONObject("enterprise").optString("fanimg"));
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "logoimg",
                                        data.optJSONObject("enterprise")
                                                .optString("logoimg"));

                                // Enterprise logintimes is saved here as well, on top of the
                                // logintimes intent extra set above.
                                PreferenceUtil.setStringValue(LoginActivity.this,
                                        "logintimes",
                                        data.optJSONObject("enterprise").optString("logintimes"));
                            } else {
                                // No enterprise object: state is reset to "".
                                PreferenceUtil.setStringValue(LoginActivity.this, "state",
                                        "");
                            }
                            startActivity(intent);
                            // Finishing keeps Back on the next screen from reopening login.
                            finish();
                        }

                    } else {
                        // Server message for any code other than "1".
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dialog created in initUI, shown by the WeChat button, and dismissed on every resume.
     */
    private AppProgressDialog appProgressDialog;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Closes the dialog shown before the WeChat authorization, once the user returns to this
        // screen. It runs on every resume, including the first, and needs initUI to have created
        // the dialog beforehand.
        appProgressDialog.dismiss();

        super.onResume();
    }
}
