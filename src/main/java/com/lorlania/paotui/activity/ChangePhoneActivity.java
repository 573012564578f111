/*
 * Lets a user either bind a phone number to an account that has none or replace the current one,
 * with the mode chosen by the "wxland" intent extra, which is read both when the screen is built
 * and when the form is submitted. initUI sets the title and labels for the chosen mode, and
 * regUIEvent wires two clicks. One click starts a countdown on the code label and asks the server
 * to send a code to the new number. The other checks both fields and posts to the bind or the
 * change endpoint. A successful bind also acts as a login: it stores the token, login flag, user
 * type and enterprise fields in preferences, sets the push alias, and replaces the task with an
 * enterprise or home screen picked by user type.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.jpush.TagAliasOperatorHelper;
import com.lorlania.paotui.until.CountDownTimerUtils;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * getLayout, initUI, regUIEvent and updateUI override hooks of MyBaseActivity, and aq, viewId,
 * setMyTitle and toastShort used below are inherited from that base.
 */
public class ChangePhoneActivity extends MyBaseActivity {
    /**
     * tv_phone shows the current number only in change mode, tv_yanzhen is the clickable label
     * that requests a code and carries the countdown, and tv_phone_pan shows the not-yet-bound
     * notice only in bind mode.
     */
    private TextView tv_phone, tv_yanzhen, tv_phone_pan;
    /**
     * ed_newphone supplies the number for all three requests, and ed_yanzhenma holds the code the
     * user types back.
     */
    private EditText ed_newphone, ed_yanzhenma;
    private Button btn_denglu;

    @Override
    public int getLayout() {
        // Layout resource inflated for this screen.
        return R.layout.activity_change_phone;
    }

    /**
     * Left empty, so any handler message sent to this screen is ignored.
     */
    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        // The back arrow is made visible through AQuery on the shared header.
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        tv_phone = (TextView) viewId(R.id.tv_phone);
        tv_yanzhen = (TextView) viewId(R.id.tv_yanzhen);
        ed_newphone = (EditText) viewId(R.id.ed_newphone);
        ed_yanzhenma = (EditText) viewId(R.id.ed_yanzhenma);
        btn_denglu = (Button) viewId(R.id.btn_denglu);
        tv_phone_pan = (TextView) viewId(R.id.tv_phone_pan);
        //wxland为1时需要绑定手机号，否则为更换手机号
        if("1".equals(getIntent().getStringExtra("wxland"))){
            setMyTitle("绑定手机号");
            tv_phone_pan.setText("尚未绑定手机号");
        }else{
            setMyTitle("换绑手机号");
            // The current number comes only from the "phone" extra, and if it is absent
            // getStringExtra returns null and the label shows no text.
            tv_phone.setText(getIntent().getStringExtra("phone"));
        }
    }

    @Override
    public void regUIEvent() {
        // Code request: the number field must be non-empty before any timer or network call
        // starts.
        tv_yanzhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_denglu.setEnabled(true);
                // Example: an empty field shows the "enter new number" toast and starts neither
                // the timer nor sendCode. A field holding only spaces passes this check, but
                // sendCode trims it to an empty string.
                if (!"".equals(ed_newphone.getText().toString()) && ed_newphone.getText().toString() != null) {
                    // The helper gets a 60000 ms span with 1000 ms steps, which is sixty
                    // one-second steps applied to tv_yanzhen. What the label shows during the
                    // countdown is decided inside CountDownTimerUtils.
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_yanzhen, 60000, 1000);
                    // The timer starts before the request and does not depend on its result, so it
                    // keeps running even when the server rejects the send.
                    mCountDownTimerUtils.start();
                    sendCode();
                } else {
                    toastShort("请输入新的手机号");
                }

            }
        });
        // Submit: the new number and the code must both be non-empty, and nothing here checks
        // their format or length.
        btn_denglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_denglu.setEnabled(true);
                if (!"".equals(ed_newphone.getText().toString()) && ed_newphone.getText().toString() != null) {
                    if (!"".equals(ed_yanzhenma.getText().toString()) && ed_yanzhenma.getText().toString() != null) {
                        // The mode is read from the intent again instead of from a field, using
                        // the same test as initUI, so the request always matches the title shown.
                        if ("1".equals(getIntent().getStringExtra("wxland"))) {
                            bangdingPhone();

                        } else {
                            editPhone();
                        }
                    } else {
                        toastShort("请输入验证码");
                    }

                } else {
                    toastShort("请输入新的手机号");
                }
            }
        });

    }

    /**
     * Change request: posts the stored token with the trimmed new number and code to the
     * Member/editPhone endpoint.
     */
    private void editPhone() {
        String url = AppContext.Interface + "Member/editPhone";
        Map<String, String> map = new HashMap<String, String>();
        // The token is read from preferences, where bangdingPhone below also writes it after a
        // successful bind.
        map.put("token", PreferenceUtil.getStringValue(ChangePhoneActivity.this, "token"));
        map.put("phone", ed_newphone.getText().toString().trim());
        map.put("code", ed_yanzhenma.getText().toString().trim());
        Log.i("ljh", "更换手机号++: " + map.get("phone"));
        AppContext.LogInfo("map", "" + map.get("phone"));
        // AQuery shows a progress dialog with this text while the request runs. Because params are
        // passed as a Map, the request goes out as a POST, and the JSON reply is delivered to the
        // callback.
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("更换手机号", object + "");
                        Log.i("ljh", "更换手机号js++: " + object);
                        // A null object, as AQuery passes when the request fails or the reply is
                        // not JSON, leads to no toast and no change on screen.
                        if (object != null) {
                            // The server reports success as the string "1" in "code". Any other
                            // value toasts the server's "msg" text.
                            if ("1".equals(object.optString("code"))) {
                                JSONObject data = object.optJSONObject("data");
                            } else {
                                toastShort(object.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Code request: posts only the trimmed new number and a fixed type value, with no token, to
     * Common/sendCode.
     */
    private void sendCode() {
        String url = AppContext.Interface + "Common/sendCode";
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", ed_newphone.getText().toString().trim());
        map.put("type", "2");
        Log.i("ljh", "发送验证码++: " + map);
        AppContext.LogInfo("map", "" + map);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("发送验证码", object + "");
                        Log.i("ljh", "发送验证码js++: " + object);
                        if (object != null) {
                            // Same reply rule as editPhone: "1" means success, and any other code
                            // toasts the server's "msg".
                            if ("1".equals(object.optString("code"))) {
                                JSONObject data = object.optJSONObject("data");
                            } else {
                                toastShort(object.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * 绑定手机号
     */
    private void bangdingPhone() {
        // Bind request: posts to Common/MergeAccount instead of the Member endpoint used for a
        // plain change.
        String url = AppContext.Interface + "Common/MergeAccount";
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(ChangePhoneActivity.this, "token"));
        map.put("phone", ed_newphone.getText().toString().trim());
        map.put("code", ed_yanzhenma.getText().toString().trim());
        // login_type is passed through unchanged from the intent that opened this screen.
        map.put("login_type", getIntent().getStringExtra("login_type"));
        Log.i("ljh", "更换手机号++: " + map.get("phone"));
        AppContext.LogInfo("map", "" + map.get("phone"));
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        super.callback(url, object, status);
                        if (object != null) {
                            if ("1".equals(object.optString("code"))) {
                                toastShort("登入成功!");
                                Intent intent = null;
                                JSONObject data = object.optJSONObject("data");
                                // The push alias is set to the returned user id, using the
                                // sequence number held by TagAliasOperatorHelper.
                                JPushInterface.setAlias(ChangePhoneActivity.this, TagAliasOperatorHelper.sequence, data.optString("id"));
                                // The token, login flag and user type are all saved before the
                                // branch, and the type is then read back from preferences to
                                // choose the next screen.
                                PreferenceUtil.setStringValue(ChangePhoneActivity.this, "token", data.optString("token"));//存储token
                                PreferenceUtil.setBooleanValue(ChangePhoneActivity.this, "isLogin", true);
                                PreferenceUtil.setStringValue(ChangePhoneActivity.this, "type", data.optString("type"));
                                // Type "3" opens EnterpriseOrderActivity. Any other value,
                                // including a missing one, goes to HomeDrawActivity.
                                if ("3".equals(PreferenceUtil.getStringValue(ChangePhoneActivity.this, "type"))) {
                                    intent = new Intent(ChangePhoneActivity.this, EnterpriseOrderActivity.class);
                                    intent.putExtra("type", data.optString("type"));
                                    intent.putExtra("couponnum", data.optString("couponnum"));
                                    // NEW_TASK together with CLEAR_TASK empties the task, so
                                    // pressing back from the next screen cannot return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // When an enterprise object is present, its fields are copied
                                    // into preferences and its state is also passed as an extra.
                                    if (!"null".equals(data.optJSONObject("enterprise")) && data.optJSONObject("enterprise") != null) {
                                        intent.putExtra("state", data.optJSONObject("enterprise").optString("state"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "address_b", data.optJSONObject("enterprise").optString("address_b"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "id", data.optJSONObject("enterprise").optString("id"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "uid", data.optJSONObject("enterprise").optString("uid"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "name", data.optJSONObject("enterprise").optString("name"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "license", data.optJSONObject("enterprise").optString("license"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "address", data.optJSONObject("enterprise").optString("address"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "phone", data.optJSONObject("enterprise").optString("phone"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "state", data.optJSONObject("enterprise").optString("state"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "time", data.optJSONObject("enterprise").optString("time"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "pinlei", data.optJSONObject("enterprise").optString("pinlei"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "deaddress", data.optJSONObject("enterprise").optString("deaddress"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "identity", data.optJSONObject("enterprise").optString("identity"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "realname", data.optJSONObject("enterprise").optString("realname"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "zhengimg", data.optJSONObject("enterprise").optString("zhengimg"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "fanimg", data.optJSONObject("enterprise").optString("fanimg"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "logoimg", data.optJSONObject("enterprise").optString("logoimg"));
                                        // Only the enterprise-type branch stores lat and lon, and
                                        // it saves the enterprise's "city" under the key
                                        // "sech_city".
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "lat", data.optJSONObject("enterprise").optString("lat"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "lon", data.optJSONObject("enterprise").optString("lon"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "sech_city", data.optJSONObject("enterprise").optString("city"));

                                    } else {
                                        // With no enterprise object, "state" is reset to empty so
                                        // a value from an earlier session does not remain.
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "state", "");
                                    }
                                    // The next screen is started before finish() closes this one.
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // The home branch passes "logintimes" in addition to the type
                                    // and coupon count.
                                    intent = new Intent(ChangePhoneActivity.this, HomeDrawActivity.class);
                                    intent.putExtra("type", data.optString("type"));
                                    intent.putExtra("logintimes", data.optString("logintimes"));
                                    intent.putExtra("couponnum", data.optString("couponnum"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // Copies the same enterprise fields as the enterprise branch,
                                    // except lat, lon and city.
                                    if (!"null".equals(data.optJSONObject("enterprise")) && data.optJSONObject("enterprise") != null) {
                                        intent.putExtra("state", data.optJSONObject("enterprise").optString("state"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "address_b", data.optJSONObject("enterprise").optString("address_b"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "id", data.optJSONObject("enterprise").optString("id"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "uid", data.optJSONObject("enterprise").optString("uid"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "name", data.optJSONObject("enterprise").optString("name"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "license", data.optJSONObject("enterprise").optString("license"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "address", data.optJSONObject("enterprise").optString("address"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "phone", data.optJSONObject("enterprise").optString("phone"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "state", data.optJSONObject("enterprise").optString("state"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "time", data.optJSONObject("enterprise").optString("time"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "pinlei", data.optJSONObject("enterprise").optString("pinlei"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "deaddress", data.optJSONObject("enterprise").optString("deaddress"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "identity", data.optJSONObject("enterprise").optString("identity"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "realname", data.optJSONObject("enterprise").optString("realname"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "zhengimg", data.optJSONObject("enterprise").optString("zhengimg"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "fanimg", data.optJSONObject("enterprise").optString("fanimg"));
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "logoimg", data.optJSONObject("enterprise").optString("logoimg"));
                                    } else {
                                        // Same reset of "state" as in the enterprise-type branch.
                                        PreferenceUtil.setStringValue(ChangePhoneActivity.this, "state", "");
                                    }
                                    // Start the home screen, then finish this one.
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // When the server rejects the bind, its "msg" is toasted and
                                // nothing is written to preferences.
                                toastShort(object.optString("msg"));
                            }
                        }
                    }
                });
    }

}
