/*
 * Verification step before a password change: it shows the phone number received from the caller,
 * asks Common/sendCode to send a code to it, and lets the user type that code. When the code field
 * is not empty, the phone and the trimmed code go to SetNewPassActivity and this screen closes, so
 * the code is only checked later by the password-change request. The phone is read from the
 * launching intent each time it is needed rather than kept in a field.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.CountDownTimerUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SecurityModifiActivity extends MyBaseActivity {


    private TextView tv_phone;
    private TextView tv_yanzhenma;
    private EditText ed_fason;
    private Button btn_denglu;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("安全验证");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        tv_phone= (TextView) viewId(R.id.tv_phone);
        // Shows the "phone" extra from the caller; if the caller never loaded a number, the text
        // view stays empty.
        tv_phone.setText(getIntent().getStringExtra("phone"));
        tv_yanzhenma= (TextView) viewId(R.id.tv_yanzhenma);
        ed_fason= (EditText) viewId(R.id.ed_fason);
        btn_denglu= (Button) viewId(R.id.btn_denglu);


    }

    @Override
    public void regUIEvent() {
        tv_yanzhenma.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_denglu.setEnabled(true);
                // A fresh timer bound to tv_yanzhenma is created on every tap, with 60000 and 1000
                // as its arguments, and it starts before the code request is sent.
                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(tv_yanzhenma, 60000, 1000);
                countDownTimerUtils.start();
                sendCode();//获取验证码
            }
        });
        btn_denglu.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_denglu.setEnabled(true);
                // Only the exact empty string is rejected, so input made only of spaces passes
                // this check and is sent as an empty code after the trim below.
                if (!"".equals(ed_fason.getText().toString())&&ed_fason.getText().toString()!=null){
                    Intent intent=new Intent(SecurityModifiActivity.this,SetNewPassActivity.class);
                    intent.putExtra("phone",getIntent().getStringExtra("phone"));
                    intent.putExtra("code", ed_fason.getText().toString().trim());
                    startActivityForResult(intent,111);
                    // Finishing removes the verification step from the back stack, so leaving the
                    // new-password screen goes back to whatever started this one.
                    finish();

                }else {
                    toastShort("请输入验证码");

                }
            }
        });
    }
    private void sendCode() {
        String sp_url = AppContext.Interface + "Common/sendCode";
        HashMap<String, String> Map = new HashMap<String, String>();
        Map.put("phone",getIntent().getStringExtra("phone") );
        // The type parameter is fixed at "2" for every code this screen requests.
        Map.put("type","2" );
        Log.i("ljh", "发送验证码++: "+Map);
        AppContext.LogInfo("map", "" + Map);
        aq.progress("正在提交...").ajax(sp_url, Map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object,
                                         AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("发送验证码", "" + object);
                        Log.i("ljh", "发送验证码js++: "+object);
                        if (object != null) {
                            // Both branches toast the server's msg, so success and failure differ
                            // to the user only in the text; a null reply shows nothing.
                            if ("1".equals(object.optString("code"))) {
                                JSONObject data =object.optJSONObject("data");
                                toastShort(object.optString("msg"));

                            }else {
                                toastShort(object.optString("msg"));
                            }
                        }
                    }
                });

    }
    @Override
    public int getLayout() {
        return R.layout.activity_security_modifi;
    }
}
