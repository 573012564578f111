/*
 * Shows the signed-in member's tier page. initUI binds the header views and then asks the server
 * for the user's profile using the stored token. The ajax callback loads the avatar, picks a tier
 * from the integral value, reveals the privilege rows for that tier and fills in the tier name,
 * the upgrade text and the phone number. All screen updates happen inside that callback; updateUI
 * and regUIEvent do nothing.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.ImageUtil;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 会员等级
 *
 */
public class MembershipActivity extends MyBaseActivity{
    private LinearLayout ll_zhuanshu,ll_youzi,ll_meeting,ll_shengri;
    private CircleImageView img_head;
     private TextView tv_ms_name,tv_ms_level,tv_phone,tv_huiyuan;
    /**
     * Holds the integral from the latest profile response and is read only inside the callback; it
     * stays 0 until a response arrives.
     */
    private int score=0;
    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("会员等级");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        img_head=(CircleImageView)viewId(R.id.img_head);
        tv_huiyuan=(TextView)viewId(R.id.tv_huiyuan);
        tv_phone=(TextView)viewId(R.id.tv_phone);
        tv_ms_name=(TextView)viewId(R.id.tv_ms_name);
        tv_ms_level=(TextView)viewId(R.id.tv_ms_level);
        // Runs after the views are bound, because the callback writes to img_head and the three
        // text views.
        getUserInfo();
    }

    @Override
    public void regUIEvent() {


    }

    @Override
    public int getLayout() {
        return R.layout.activity_membership;
    }


    private void getUserInfo() {
        // The only parameter sent is the token saved in preferences, so this request depends on an
        // earlier login having stored it.
        String url = AppContext.Interface + "Member/getUserInfo";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        Log.i("ljh", "获取用户资料++: " + map.keySet());
        AppContext.LogInfo("map", "" + map.keySet());
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject js, AjaxStatus status) {
                super.callback(url, js, status);
                AppContext.LogInfo("获取用户资料", "" + js);       //自定义log在控制台输出
                Log.i("ljh", "获取用户资料js++: " + js);       //自定义log在控制台输出
                // A null js, such as a failed request or an unparsable body, is ignored without
                // feedback; a code other than "1" shows the server's msg as a toast.
                if (js != null) {
                    if ("1".equals(js.optString("code"))) {
                        JSONObject data = js.optJSONObject("data");
                        // optString gives "" when photo is missing, so the avatar keeps its layout
                        // image unless a non-empty URL comes back.
                        if (!"".equals(data.optString("photo"))) {
                            ImageUtil.loadImageByURL(data.optString("photo"), img_head, 100, 100, MembershipActivity.this);
                        }
                        // integral is treated as an order count; a missing or non-numeric one counts
                        // as 0 and a decimal one as its whole part.
                        // Tiers: under 10 gold, 10–99 platinum, 100–399 black gold, 400 and up
                        // diamond.
                        score=data.optInt("integral");
                        // Rows are revealed cumulatively: gold shows one privilege row, platinum
                        // two, black gold three and diamond all four.
                        if(score<10){       //金卡会员
                     tv_ms_name.setText("金卡会员");
                            tv_huiyuan.setText("金卡会员特权");
                            aq.id(R.id.ll_zhuanshu).visibility(View.VISIBLE);
                            // Example: score 3 gives "还有7单升级成为白金会员", the number being 10 minus the
                            // score.
                            tv_ms_level.setText("还有"+(10-score)+"单升级成为白金会员");
                        }else if(score>=10&&score<100){      //白金会员
                            aq.id(R.id.ll_zhuanshu).visibility(View.VISIBLE);
                            aq.id(R.id.ll_youzi).visibility(View.VISIBLE);
                            tv_ms_name.setText("白金会员");
                            tv_huiyuan.setText("白金会员特权");
                            tv_ms_level.setText("还有"+(100-score)+"单升级成为黑金会员");
                        }else if(score>=100&&score<400){     //黑金会员
                            aq.id(R.id.ll_zhuanshu).visibility(View.VISIBLE);
                            aq.id(R.id.ll_youzi).visibility(View.VISIBLE);
                            aq.id(R.id.ll_meeting).visibility(View.VISIBLE);
                            tv_huiyuan.setText("黑金会员特权");
                            tv_ms_name.setText("黑金会员");
                            // Example: score 250 gives 400 − 250 = 150 orders left before diamond.
                            tv_ms_level.setText("还有"+(400-score)+"单升级成为钻石会员");
                        }else if(score>=400){     //  钻石会员
                            tv_ms_name.setText("钻石会员");
                            tv_huiyuan.setText("钻石会员特权");
                            tv_ms_level.setText("您已经到达了等级上限");
                            aq.id(R.id.ll_zhuanshu).visibility(View.VISIBLE);
                            aq.id(R.id.ll_youzi).visibility(View.VISIBLE);
                            aq.id(R.id.ll_meeting).visibility(View.VISIBLE);
                            aq.id(R.id.ll_shengri).visibility(View.VISIBLE);
                        }
                      // The phone is set for every tier; optString shows an empty text when the
                      // field is absent.
                      tv_phone.setText(data.optString("phone"));
                    } else {
                        toastShort(js.optString("msg"));
                    }
                }
            }
        });
    }
}
