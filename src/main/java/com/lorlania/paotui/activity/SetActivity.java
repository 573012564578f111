/*
 * Settings hub that fetches the profile from Member/getUserInfo once during initUI, keeps photo,
 * nick, sex and birthday in fields, and shows phoneNumber. Its rows open the profile, security,
 * address, agreement, about and invite-code screens. The profile row forwards the kept values as
 * extras, so they are null if it is tapped before the response arrives. Logging out goes through
 * an ExtiDilog whose callback clears the stored token and login flag and restarts LoginActivity in
 * a new task.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.ExtiDilog;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class  SetActivity extends MyBaseActivity {
    private TextView tv_geren,tv_anquan,tv_address,tv_xuzhi,tv_about,tv_number;
    private Button btn_tuichu;
    private ExtiDilog mDilog;
    /**
     * Filled from the "photo" field of the profile response and forwarded to InformationActivity
     * as the "photo" extra; name, sex and birthday follow the same pattern with nick, sex and
     * birthday.
     */
    private String img;
    private String name;
    private String sex;
    private String birthday;
    private String phone;
    private TextView tv_new_user_invite;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("设置");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        tv_geren= (TextView) viewId(R.id.tv_geren);
        tv_anquan= (TextView) viewId(R.id.tv_anquan);
        tv_address= (TextView) viewId(R.id.tv_address);
        tv_xuzhi= (TextView) viewId(R.id.tv_xuzhi);
        tv_about= (TextView) viewId(R.id.tv_about);
        tv_number= (TextView) viewId(R.id.tv_number);
        btn_tuichu= (Button) viewId(R.id.btn_tuichu);
        tv_new_user_invite= (TextView) viewId(R.id.tv_new_user_invite);

        // 弹窗控件初始化
        mDilog = new ExtiDilog(SetActivity.this,
                new ExtiDilog.ExitCallback() {
                    // The dialog is built once in initUI and only shown by the logout button; this
                    // callback does the actual logout.
                    @Override
                    public void exitApp() {
                        // The token is overwritten with an empty string and isLogin is set to
                        // false before navigating, so the login screen opens with the stored
                        // session already cleared.
                        setSaveData("token", "");
                        PreferenceUtil.setBooleanValue(SetActivity.this, "isLogin", false);
                        Intent intent = new Intent(SetActivity.this, LoginActivity.class);
                        // CLEAR_TASK combined with NEW_TASK removes every activity in the current
                        // task, so pressing back on the login screen cannot return to settings or
                        // anything behind it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
        getUserInfo();
    }

    @Override
    public void regUIEvent() {
        //个人资料
        tv_geren.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the cached profile values instead of letting InformationActivity fetch
                // them; any of them is null if the profile request has not succeeded yet.
                Intent intent=new Intent(SetActivity.this,InformationActivity.class);
                intent.putExtra("photo",img);
                intent.putExtra("name",name);
                intent.putExtra("sex",sex);
                intent.putExtra("birthday",birthday);
                startActivity(intent);
            }
        });
        //账户安全
        tv_anquan.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(SecurityActivity.class);
            }
        });
        //收货地址
        tv_address.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(new Intent(SetActivity.this,AddressActivity.class).putExtra("where","1"));
            }
        });
        //用户协议
        tv_xuzhi.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(UserActivity.class);
            }
        });
        //关于我们
        tv_about.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(AboutActivity.class);
            }
        });
        //退出
        btn_tuichu.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDilog.show();
            }
        });
        tv_new_user_invite.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(InputInviteCodeActivity.class) ;
            }
        });
    }

    private void getUserInfo() {
        //人的详情
        String sp_url = AppContext.Interface + "Member/getUserInfo";
        HashMap<String, String> Map = new HashMap<String, String>();
        Map.put("token", PreferenceUtil.getStringValue(this, "token"));
        // Only the key set is logged, so the token value does not appear in these two log lines.
        Log.i("ljh", "获取用户资料++: "+Map.keySet());
        AppContext.LogInfo("map", "" + Map.keySet());
        aq.progress("正在提交...").ajax(sp_url, Map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object,
                                         AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("获取用户资料", "" + object);
                        Log.i("ljh", "获取用户资料js++: "+object);
                        if (object != null) {
                            // On "1" every cached field is replaced from data; on any other code
                            // the msg is toasted, and on a null reply the fields keep their
                            // earlier values.
                            if ("1".equals(object.optString("code"))) {
                                JSONObject data =object.optJSONObject("data");
                                img=data.optString("photo");
                                name=data.optString("nick");
                                sex=data.optString("sex");
                                birthday=data.optString("birthday");
                                // The displayed number comes from the phoneNumber key, while the
                                // phone field reads the separate phone key.
                                tv_number.setText(data.optString("phoneNumber"));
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
        return R.layout.activity_set;
    }

}
