/*
 * Final step of the password reset: two entries of the new password are checked and, when they
 * match, sent to Member/editPassword with the phone and verification code received as extras. A
 * "1" reply toasts success and closes the screen. Any other reply shows the server's message and
 * leaves the screen open for another try.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class SetNewPassActivity extends MyBaseActivity {


    private EditText ed_newpass,ed_newpassok;
    private Button btn_denglu;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("设置新密码");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        ed_newpass= (EditText) viewId(R.id.ed_newpass);
        ed_newpassok= (EditText) viewId(R.id.ed_newpassok);
        btn_denglu= (Button) viewId(R.id.btn_denglu);


    }

    @Override
    public void regUIEvent() {
        btn_denglu.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newpass=ed_newpass.getText().toString().trim();
                String newpassok=ed_newpassok.getText().toString().trim();
                // Checks run in order: empty new password, then empty confirmation, then mismatch,
                // so each tap shows at most one toast. Both values are trimmed first, so "abc "
                // and "abc" count as equal.
                if (!"".equals(newpass)&&newpass!=null){
                    if (!"".equals(newpassok)&&newpassok!=null){
                        if (!newpass.equals(newpassok)){
                            toastShort("两次输入密码不一致");
                        }else {
                          // editPassword reads the confirmation field again instead of taking a
                          // parameter; at this point both fields hold the same trimmed text.
                          editPassword();
                        }
                    }else {
                        toastShort("确认新密码不能为空");
                    }
                }else {
                    toastShort("新密码不能为空");
                }

            }
        });
    }
    private void editPassword() {
        String sp_url = AppContext.Interface + "Member/editPassword";
        HashMap<String, String> Map = new HashMap<String, String>();
        Map.put("phone", getIntent().getStringExtra("phone"));
        Log.i("ljh", "修改密码++: "+Map);
        AppContext.LogInfo("map", "" + Map);
        // the password is added after logging so it never reaches the log
        Map.put("newPassword", ed_newpassok.getText().toString().trim());
        // The code comes unchanged from SecurityModifiActivity, where it was trimmed, and the
        // server checks it in this same request.
        Map.put("code", getIntent().getStringExtra("code"));
        aq.progress("正在提交...").ajax(sp_url, Map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object,
                                         AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("修改密码", "" + object);
                        Log.i("ljh", "修改密码js++: "+object);
                        if (object != null) {
                            if ("1".equals(object.optString("code"))) {
                                JSONObject data =object.optJSONObject("data");
                                toastShort("修改成功");
                                // SecurityModifiActivity finished itself when it opened this
                                // screen, so closing here skips back past the verification step.
                                finish();

                            }else {
                                toastShort(object.optString("msg"));
                            }
                        }
                    }
                });

    }

    @Override
    public int getLayout() {
        return R.layout.activity_set_new_pass;
    }
}
