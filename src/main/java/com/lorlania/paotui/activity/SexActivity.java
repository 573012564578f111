/*
 * Lets the user choose a sex value of "0", "1" or "2" and marks the choice with a check drawable
 * on the right of the matching radio button. The starting value comes from the "sex" extra: "1"
 * selects cb_nan, "2" selects cb_nv, and anything else selects cb_baomi with "0". Radio changes
 * update the sex field and the drawables and enable the confirm button. Confirming posts the token
 * and sex to Member/editUserInfo, and on a "1" reply returns the value to the caller in a
 * RESULT_OK intent with the "sex" extra.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SexActivity extends MyBaseActivity {

    private RadioButton cb_baomi,cb_nan,cb_nv;
    private Button btn_denglu;
    private RadioGroup rd_check;
    /**
     * Starts at "0" and only ever holds "0", "1" or "2", because init and the radio listener are
     * its only writers.
     */
    private String sex="0";

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("修改性别");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        cb_baomi= (RadioButton)viewId(R.id.cb_baomi);
        cb_nan= (RadioButton)viewId(R.id.cb_nan);
        cb_nv= (RadioButton)viewId(R.id.cb_nv);
        rd_check= (RadioGroup)viewId(R.id.rd_check);
        btn_denglu= (Button) viewId(R.id.btn_denglu);
        init();
        Log.i("111", "initUI+sex: "+getIntent().getStringExtra("sex"));
    }
    /**
     * Only the drawables are set here; the RadioGroup's checked state is left as the layout
     * defines it.
     */
    private void init() {
        if ("1".equals(getIntent().getStringExtra("sex"))){
            // setCompoundDrawables draws a drawable at its bounds, so setBounds must run first or
            // the check mark would have no size.
            Drawable rightDrawable = getResources().getDrawable(R.mipmap.xx_chooes);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());
            cb_nan.setCompoundDrawables(null, null, rightDrawable, null);
            sex="1";
        }else if ("2".equals(getIntent().getStringExtra("sex"))){
            Drawable rightDrawable = getResources().getDrawable(R.mipmap.xx_chooes);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());
            cb_nv.setCompoundDrawables(null, null, rightDrawable, null);
            sex="2";
        }else {
            // Any other value, including null when no extra was passed, selects cb_baomi and "0".
            Drawable rightDrawable = getResources().getDrawable(R.mipmap.xx_chooes);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());
            cb_baomi.setCompoundDrawables(null, null, rightDrawable, null);
            sex="0";
        }
    }

    @Override
    public void regUIEvent() {
        rd_check.setOnCheckedChangeListener ( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // At most one of the three ids can match checkedId; each branch puts the check
                // drawable on the chosen button and the whilt_bg drawable on the other two.
                if (cb_nan.getId()==checkedId){
                    // The confirm button is enabled here on any radio change, whichever button is
                    // chosen.
                    btn_denglu.setEnabled(true);
                    sex="1";
                    Drawable rightDrawable = getResources().getDrawable(R.mipmap.xx_chooes);
                    Drawable rightDrawablewhilt = getResources().getDrawable(R.drawable.whilt_bg);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                            rightDrawable.getMinimumHeight());
                    cb_nan.setCompoundDrawables(null, null, rightDrawable, null);
                    cb_nv.setCompoundDrawables(null, null, rightDrawablewhilt, null);
                    cb_baomi.setCompoundDrawables(null, null, rightDrawablewhilt, null);
                }
                if (cb_nv.getId()==checkedId){
                    btn_denglu.setEnabled(true);
                    sex="2";
                    Drawable rightDrawable = getResources().getDrawable(R.mipmap.xx_chooes);
                    Drawable rightDrawablewhilt = getResources().getDrawable(R.drawable.whilt_bg);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                            rightDrawable.getMinimumHeight());
                    cb_nv.setCompoundDrawables(null, null, rightDrawable, null);
                    cb_nan.setCompoundDrawables(null, null, rightDrawablewhilt, null);
                    cb_baomi.setCompoundDrawables(null, null, rightDrawablewhilt, null);
                }
                if (cb_baomi.getId()==checkedId){
                    btn_denglu.setEnabled(true);
                    sex="0";
                    Drawable rightDrawable = getResources().getDrawable(R.mipmap.xx_chooes);
                    Drawable rightDrawablewhilt = getResources().getDrawable(R.drawable.whilt_bg);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                            rightDrawable.getMinimumHeight());

                    cb_baomi.setCompoundDrawables(null, null, rightDrawable, null);
                    cb_nv.setCompoundDrawables(null, null, rightDrawablewhilt, null);
                    cb_nan.setCompoundDrawables(null, null, rightDrawablewhilt, null);
                }

            }
        });
        btn_denglu.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever sex holds at this moment, which is still the value from the extra
                // if the selection was never changed.
                editUserInfo();
            }
        });
    }
    private void editUserInfo() {
        String sp_url = AppContext.Interface + "Member/editUserInfo";
        HashMap<String, String> Map = new HashMap<String, String>();
        Map.put("token", PreferenceUtil.getStringValue(this, "token"));
        // sex is read when the request is built, but the callback reads it again for the result,
        // so a change made while the request is in flight is returned to the caller without being
        // sent to the server.
        Map.put("sex", sex);
        AppContext.LogInfo("map", "" + Map);
        aq.progress("正在提交...").ajax(sp_url, Map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object,
                                         AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("修改资料", "" + object);
                        if (object != null) {
                            // Only code "1" returns a result and closes the screen; other replies
                            // toast msg and stay open, and a null reply does nothing.
                            if ("1".equals(object.optString("code"))) {

                                toastShort("修改成功!");
                                // This intent only carries data back through setResult; naming
                                // InformationActivity as its class does not start that screen.
                                Intent intent=new Intent(SexActivity.this,InformationActivity.class);
                                intent.putExtra("sex",sex);
                                setResult(RESULT_OK,intent);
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
        return R.layout.activity_sex;
    }
}
