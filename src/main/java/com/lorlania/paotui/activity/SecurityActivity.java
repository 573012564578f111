/*
 * Account-security screen that loads the user's details from Member/getUserInfo with the saved
 * token, shows the returned phone number, and keeps it in the phone field. Tapping the phone row
 * opens ChangePhoneActivity and tapping the set-password text opens SecurityModifiActivity, both
 * for a result, and both pass the stored phone as the "phone" extra. The phone only arrives in the
 * asynchronous callback, so a tap made before the response lands passes a null extra.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SecurityActivity extends MyBaseActivity {


    private TextView tv_setpass;
    private RelativeLayout rl_phone;
    private TextView tv_phone;
    /**
     * Written only by a successful getUserInfo response, so it stays null until then and after a
     * failed request.
     */
    private String phone;
    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("账户安全");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        tv_setpass= (TextView) viewId(R.id.tv_setpass);
        rl_phone= (RelativeLayout) viewId(R.id.rl_phone);
        tv_phone= (TextView) viewId(R.id.tv_phone);
        // The fetch is started from initUI, so the number is loaded whenever the screen is set up.
        getUserInfo();

    }

    @Override
    public void regUIEvent() {
        // Relies on initUI having already assigned rl_phone and tv_setpass; without that the
        // listeners would be set on null views.
        rl_phone.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SecurityActivity.this,ChangePhoneActivity.class);
                intent.putExtra("phone",phone);
                // The two screens are started with different request codes, 111 here and 222
                // below, so a result handler can tell which one returned.
                startActivityForResult(intent,111);
            }
        });
        tv_setpass.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SecurityActivity.this,SecurityModifiActivity.class);
                intent.putExtra("phone",phone);
                startActivityForResult(intent,222);
            }
        });
    }
    private void getUserInfo() {
        //人的详情
        String sp_url = AppContext.Interface + "Member/getUserInfo";
        HashMap<String, String> Map = new HashMap<String, String>();
        Map.put("token", PreferenceUtil.getStringValue(this, "token"));
        Log.i("ljh", "获取用户资料++: "+Map);
        AppContext.LogInfo("map", "" + Map);
        aq.progress("正在提交...").ajax(sp_url, Map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object,
                                         AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("获取用户资料", "" + object);
                        Log.i("ljh", "获取用户资料js++: "+object);
                        if (object != null) {
                            // Success is the string "1" in code; any other value toasts the
                            // server's msg, and a null object ends the callback without any
                            // message.
                            if ("1".equals(object.optString("code"))) {
                                JSONObject data =object.optJSONObject("data");
                                // The same phone value is shown and stored, so later taps forward
                                // exactly the number that is displayed.
                                tv_phone.setText(data.optString("phone"));
                                phone=data.optString("phone");

                            }else {
                                toastShort(object.optString("msg"));
                            }
                        }
                    }
                });

    }
    @Override
    public int getLayout() {
        return R.layout.activity_security;
    }
}
