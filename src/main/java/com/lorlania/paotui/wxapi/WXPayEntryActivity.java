/*
 * Receives the WeChat SDK's payment result and sends the user to the next screen, based on flags
 * that earlier screens saved in preferences. onCreate and onNewIntent both pass the launching
 * intent to the IWXAPI, which calls back into onReq or onResp. onResp always finishes this
 * activity, and after a successful pay response it reads "con_wx" to choose an order-detail or
 * evaluation screen. The static activity fields are shared state: a screen must be stored there
 * before payment so the finish helpers can close it after success, and activityList is kept in
 * step with them.
 */
package com.lorlania.paotui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lorlania.library.activity.AppManager;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.ConfirmOrderActivity;
import com.lorlania.paotui.activity.EstablishActivity;
import com.lorlania.paotui.activity.EvaluateActivity;
import com.lorlania.paotui.activity.NeworderbsongActvity;
import com.lorlania.paotui.activity.NeworderdeailActivity;
import com.lorlania.paotui.activity.NeworderfabuActivity;
import com.lorlania.paotui.until.PreferenceUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import java.util.LinkedList;
import java.util.List;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Created in onCreate; onNewIntent uses it without a null check, so it relies on onCreate
     * having run first.
     */
    private IWXAPI api;

    //    主程序的订单确认
    public static ConfirmOrderActivity confirmOrderActivity;
    //新的发布跑腿
    public static NeworderfabuActivity neworderfabuActivity;
    //新的发布帮送
    public static NeworderbsongActvity neworderbsongActvity;
    //    任务大厅
    public static EstablishActivity establishActivity;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Shared registry of activities; each finish helper removes its screen from here before
     * finishing it, so the list never keeps a reference to a finished screen.
     */
    public static List<Activity> activityList = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // handleIntent reads the result extras and dispatches to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest result rather than the one that
        // first launched this activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Does nothing when no confirmation screen is stored; otherwise it unregisters the screen,
     * finishes it and clears the field, so a second call is a no-op.
     */
    public static void finishSingleActivity() {
        if (confirmOrderActivity != null) {
            if (activityList.contains(confirmOrderActivity)) {
                activityList.remove(confirmOrderActivity);
            }
            confirmOrderActivity.finish();
            confirmOrderActivity = null;
        }
    }

    /**
     * Same pattern as finishSingleActivity, for the stored publish screen used when "falei" is
     * "bm".
     */
    public static void finishbmActivity() {
        if (neworderfabuActivity != null) {
            if (activityList.contains(neworderfabuActivity)) {
                activityList.remove(neworderfabuActivity);
            }
            neworderfabuActivity.finish();
            neworderfabuActivity = null;
        }
    }

    /**
     * Same pattern again, for the stored delivery-publish screen used when "falei" is "bs".
     */
    public static void finishbsActivity() {
        if (neworderbsongActvity != null) {
            if (activityList.contains(neworderbsongActvity)) {
                activityList.remove(neworderbsongActvity);
            }
            neworderbsongActvity.finish();
            neworderbsongActvity = null;
        }
    }


    /**
     * Requests coming from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Every errCode, whether success (0), user cancel (-2), auth denied (-4) or any other,
        // ends in finish(). finish() only schedules closing, so the navigation below still runs.
        switch (resp.errCode) {
            case 0:
                finish();
                break;
            case -2:
                finish();
                break;
            case -4:
                finish();
                break;

            default:
                finish();
                break;
        }
        // Only pay-type responses lead to navigation or the failure toast; other response types
        // just close this screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            if (resp.errCode == 0) {
                if ("1".equals(PreferenceUtil.getStringValue(WXPayEntryActivity.this, "con_wx"))) {


                    // When "where" is "1", the order number is read from "order_numbers"; any
                    // other value, including null, uses "con_order_number".
                    if (PreferenceUtil.getStringValue(WXPayEntryActivity.this, "where") != null&&"1".equals(PreferenceUtil.getStringValue(WXPayEntryActivity.this, "where"))) {

                        Log.i("微信1", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "order_numbers"));

                        // Opens order detail with istypes "2" and an empty phone; the confirmation
                        // screen is closed only after this start.
                        Intent intent = new Intent(WXPayEntryActivity.this, NeworderdeailActivity.class);
                        intent.putExtra("order_number", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "order_numbers"));//传递订单编号
                        intent.putExtra("get_uid_phone", "");//传递手机号
                        intent.putExtra("istypes", "2");
                        startActivity(intent);

                        WXPayEntryActivity.finishSingleActivity();

                    } else {
                        Log.i("微信2", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "con_order_number"));

                        Intent intent = new Intent(WXPayEntryActivity.this, NeworderdeailActivity.class);
                        intent.putExtra("order_number", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "con_order_number"));//传递订单编号
                        intent.putExtra("get_uid_phone", "");//传递手机号
                        intent.putExtra("istypes", "2");
                        startActivity(intent);


                        if (!"1".equals(PreferenceUtil.getStringValue(WXPayEntryActivity.this, "this"))) {
                            WXPayEntryActivity.finishSingleActivity();

                        } else {
                            WXPayEntryActivity.finishSingleActivity();


                        }
                    }


                }
                else if ("2".equals(PreferenceUtil.getStringValue(WXPayEntryActivity.this, "con_wx"))) {

                    // A "con_wx" of "2" opens the evaluation screen with the receiver id, the
                    // publisher id and the order id taken from preferences, plus yemian "1".
                    Intent intent = new Intent(WXPayEntryActivity.this, EvaluateActivity.class);
                    intent.putExtra("get_uid", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "get_uid"));//传递接单人id
                    intent.putExtra("id", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "id"));//传递发单人id
                    intent.putExtra("order_id", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "order_id"));//传递订单id
                    intent.putExtra("yemian", "1");
                    startActivity(intent);


                }

//                新的任务进度的调转

                else if ("5".equals(PreferenceUtil.getStringValue(WXPayEntryActivity.this, "con_wx"))) {

                    // A "con_wx" of "5" is the new publish flow, and its order number comes from
                    // "fabu_order_number".
                    Log.i("微信5", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "fabu_order_number"));
                    Intent intent = new Intent(WXPayEntryActivity.this, NeworderdeailActivity.class);
                    intent.putExtra("order_number", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "fabu_order_number"));//传递订单编号
                    intent.putExtra("get_uid_phone", "");//传递手机号
                    intent.putExtra("istypes", "2");
                    startActivity(intent);


                    Log.i("微信5888888888888888", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "falei"));
                    // A "falei" of "bm" closes the publish screen and "bs" closes the delivery
                    // screen; any other value closes neither, but the confirmation screen is
                    // closed in every case.
                    if ("bm".equals(PreferenceUtil.getStringValue(WXPayEntryActivity.this, "falei"))) {

                        WXPayEntryActivity.finishbmActivity();


                    } else if ("bs".equals(PreferenceUtil.getStringValue(WXPayEntryActivity.this, "falei"))) {

                        WXPayEntryActivity.finishbsActivity();
                    }
                    WXPayEntryActivity.finishSingleActivity();


                }

                else if ("3".equals(PreferenceUtil.getStringValue(WXPayEntryActivity.this, "con_wx"))) {

                    // A "con_wx" of "3" reads the key "order_number", unlike the other detail
                    // paths.
                    Intent intent = new Intent(WXPayEntryActivity.this, NeworderdeailActivity.class);
                    intent.putExtra("order_number", PreferenceUtil.getStringValue(WXPayEntryActivity.this, "order_number"));//传递订单编号
                    intent.putExtra("get_uid_phone", "");//传递手机号
                    intent.putExtra("istypes", "2");
                    startActivity(intent);


                    // Unless "fabu" is "1", every activity that AppManager tracks is finished
                    // after the detail screen has been started.
                    if (!"1".equals(PreferenceUtil.getStringValue(WXPayEntryActivity.this, "fabu"))) {
                        AppManager.getAppManager().finishAllActivity();
                    }

                }

                finish();
            } else {
                // A failed pay response shows a "支付失败" (payment failed) toast and opens no screen;
                // this activity is already finishing.
                Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
