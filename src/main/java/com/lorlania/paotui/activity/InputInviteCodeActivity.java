/*
 * Lets a signed-in user enter an invite code and submit it to the server's Member/InvitationCoupon
 * endpoint. initUI binds the views and shows the back arrow. regUIEvent attaches the submit
 * handler to the button bound in findId, so initUI has to run first. A click validates the field
 * and only then calls InvitationCoupon, which posts the saved token together with the trimmed
 * code.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.TextUtil;
import com.lorlania.library.view.FilterButton;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类描述：填写邀请码
 */
public class InputInviteCodeActivity extends MyBaseActivity {

    private EditText et_input_code;
    private FilterButton fb_iic_sure;


    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        findId();
        setMyTitle("填写邀请码");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
    }

    private void findId() {
        et_input_code = viewId(R.id.et_input_code);
        fb_iic_sure = viewId(R.id.fb_iic_sure);
    }

    @Override
    public void regUIEvent() {
        fb_iic_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field stops here: it shows a toast and moves focus back to the input,
                // and no request is sent.
                if (!TextUtil.checkIsInput(et_input_code)) {
                    toastShort("请输入邀请码!");
                    et_input_code.requestFocus();
                } else {
                    InvitationCoupon();
                }
            }
        });
    }

    private void InvitationCoupon() {
        HashMap<String, Object> ajaxMap = new HashMap<String, Object>();
        ajaxMap.put("token", getSaveData("token"));
        ajaxMap.put("incode", et_input_code.getText().toString().trim());//邀请码
        ajaxMap.put("type", "1");
        aq.progress("正在提交...").ajax(AppContext.Interface + "Member/InvitationCoupon", ajaxMap, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("获取用户资料", object + "");
                if (null != object) {
                    // Only a code other than "1" produces feedback, which is the server's msg as a
                    // toast. A successful submit and a null response both leave the screen silent.
                    if (!"1".equals(object.optString("code"))) {
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_input_invite_code;
    }
}
