/*
 * Lets the user top up the account balance. The balance first comes from the "yuer" extra and is
 * reloaded from Member/accountInfo in each onResume. Three preset panels select type "1" to "3"
 * with fixed prices, and tapping the amount field selects type "4". The recharge button works out
 * pay_price from type and opens ChonzhiDilog to pick a payment method. BalanceRecharge then
 * creates the order on the server, and the returned order_number and pay_price go to weixinPay
 * when pay_type is "2" or to aliPay otherwise; each of these stores a preference flag before
 * starting payment.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.ChonzhiDilog;
import com.lorlania.paotui.until.PreferenceUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/*充值余额*/
public class RechargeActivity extends MyBaseActivity {
    private Button btn_denglu;
    private LinearLayout ll_layout1, ll_layout2, ll_layout3;
    private TextView tv_money, tv_xieyi;
    private EditText ed_price;
    /**
     * Selected amount option: "1" to "3" are the preset panels and "4" is the custom amount typed
     * into ed_price.
     */
    private String type = "1";
    /**
     * Starts at the type "1" price to match the default type; the submit handler works it out
     * again from type in any case.
     */
    private String pay_price = "49.90";
    /**
     * Replaced by a new dialog on every tap of the recharge button.
     */
    private ChonzhiDilog dialog;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("充值");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        btn_denglu = (Button) viewId(R.id.btn_denglu);
        ll_layout1 = (LinearLayout) viewId(R.id.ll_layout1);
        ll_layout2 = (LinearLayout) viewId(R.id.ll_layout2);
        ll_layout3 = (LinearLayout) viewId(R.id.ll_layout3);
        ed_price = (EditText) viewId(R.id.ed_price);
        tv_money = (TextView) viewId(R.id.tv_money);
        // Initial balance passed in by the caller, shown until accountInfo answers.
        tv_money.setText(getIntent().getStringExtra("yuer"));
        tv_xieyi = (TextView) viewId(R.id.tv_xieyi);
    }

    /**
     * Loads the account balance from the given page and replaces the "yuer" value shown on
     * entry. It is called from onResume, so the balance refreshes whenever the screen comes back
     * after a payment app.
     */
    private void accountInfo(int page) {
        String URL = AppContext.Interface + "Member/accountInfo";
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(RechargeActivity.this, "token"));
        // onResume always passes 1.
        map.put("page", "" + page);
        // 日志中不输出token
        HashMap<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("token");
        Log.i("ljh", "账户详情++: " + logMap);
        AppContext.LogInfo("map", "" + logMap);
        aq.progress("正在提交...").ajax(URL, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                AppContext.LogInfo("账户详情", "" + json);
                if (json != null) {
                    // Only code "1" updates the balance; other codes show the server msg as a
                    // toast, and a null reply changes nothing.
                    if ("1".equals(json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        tv_money.setText(data.optString("money"));
                    } else {
                        toastShort(json.optString("msg"));
                    }
                }
            }
        });
    }

    @Override
    public void regUIEvent() {
        // Each preset listener sets type and price together and highlights its own panel with
        // bg_item_img, while the other two get bg_item_img2.
        ll_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "1";
                pay_price = "49.90";
                ll_layout1.setBackgroundResource(R.drawable.bg_item_img);
                ll_layout2.setBackgroundResource(R.drawable.bg_item_img2);
                ll_layout3.setBackgroundResource(R.drawable.bg_item_img2);
            }
        });
        ll_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "2";
                pay_price = "99.80";
                ll_layout1.setBackgroundResource(R.drawable.bg_item_img2);
                ll_layout2.setBackgroundResource(R.drawable.bg_item_img);
                ll_layout3.setBackgroundResource(R.drawable.bg_item_img2);
            }
        });
        ll_layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "3";
                pay_price = "199.00";
                ll_layout1.setBackgroundResource(R.drawable.bg_item_img2);
                ll_layout2.setBackgroundResource(R.drawable.bg_item_img2);
                ll_layout3.setBackgroundResource(R.drawable.bg_item_img);
            }
        });
        // Custom mode clears all three highlights but leaves pay_price alone; the typed amount is
        // read only when the recharge button is pressed.
        ed_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "4";
                ll_layout1.setBackgroundResource(R.drawable.bg_item_img2);
                ll_layout2.setBackgroundResource(R.drawable.bg_item_img2);
                ll_layout3.setBackgroundResource(R.drawable.bg_item_img2);
            }
        });
        // The first tap on the unfocused field only gives it focus and makes no click, so every
        // tap switches to custom mode here as well.
        ed_price.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                // Returning false lets the EditText still handle the touch itself, so it gains
                // focus and shows its cursor and keyboard as usual.
                return false;
            }
        });
//充值
        btn_denglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pay_price is rebuilt from type at submit time; for example, type "4" with " 20 "
                // typed gives "20", and type "2" gives "99.80".
                if ("4".equals(type)) {
                    pay_price = ed_price.getText().toString().trim();
                } else if ("2".equals(type)) {
                    pay_price = "99.80";
                } else if ("3".equals(type)) {
                    pay_price = "199.00";
                } else {
                    pay_price = "49.90";
                }
                // The check compares text, so only an empty field or exactly "0" stops here; other
                // input, such as "0.00", goes on to the dialog unchanged.
                if ("".equals(pay_price) || "0".equals(pay_price)) {
                    toastShort("金额不能为空");
                    return;
                }
                // The callback receives the chosen payment type; an empty string means none was
                // chosen, and in that case no order is created.
                dialog = new ChonzhiDilog(pay_price, RechargeActivity.this, new ChonzhiDilog.ExitCallback() {
                    @Override
                    public void exitApp(String pay_type) {
                        if (!"".equals(pay_type)) {
                            // This pay_price is the activity field, read when the user confirms,
                            // so it holds the value worked out just above.
                            BalanceRecharge(pay_price, pay_type);  //余额充值
                        } else {
                            toastShort("请选择支付方式");
                        }
                    }
                });
                dialog.show();

            }
        });
        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(XieyiActivity.class);
            }
        });
    }

    //余额充值
    private void BalanceRecharge(String pay_price, final String pay_type) {
        // The pay_price parameter hides the field of the same name; the caller passes the amount
        // it has already worked out.
        String URL = AppContext.Interface + "Order/BalanceRecharge";
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(RechargeActivity.this, "token"));
        map.put("pay_type", pay_type);
        map.put("pay_price", pay_price);
        // 日志中不输出token
        HashMap<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("token");
        Log.i("ljh", "余额充值++: " + logMap);
        AppContext.LogInfo("map", "" + logMap);
        aq.progress("正在提交...").ajax(URL, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                AppContext.LogInfo("余额充值", "" + json);
                Log.i("ljh", "余额充值js++: " + json);
                if (json != null) {
                    if ("1".equals(json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        // A pay_type of "2" selects WeChat and any other value selects Alipay;
                        // both use the order_number and pay_price from the server reply rather
                        // than the local amount.
                        if ("2".equals(pay_type)) {
                            weixinPay(data.optString("order_number"), data.optString("pay_price"));
                        } else {
                            aliPay(data.optString("order_number"), data.optString("pay_price"));
                        }
                    } else {
                        toastShort(json.optString("msg"));
                    }
                }
            }
        });
    }

    //微信支付
    private void weixinPay(String order_number, String pay_price) {
        String URL = AppContext.Interface + "Thirdparty/WeChat_PAOTUI";
        final HashMap<String, String> map = new HashMap<String, String>();
        // This request carries no token, only the order created by BalanceRecharge and a fixed
        // pay_type of "2".
        map.put("pay_type", "2");
        map.put("order_number", order_number);
        map.put("pay_price", pay_price);
        Log.i("ljh", "微信支付++: " + map);
        AppContext.LogInfo("map", "" + map);
        aq.progress("正在提交...").ajax(URL, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                AppContext.LogInfo("微信支付", "" + json);
                Log.i("ljh", "微信支付js++: " + json);
                if (json != null) {
                    if ("1".equals(json.optString("code"))) {
                        // The "con_wx" flag is stored before WeChat opens, so it is set even if
                        // the user then cancels.
                        PreferenceUtil.setStringValue(RechargeActivity.this, "con_wx", "6");
                        JSONObject data = json.optJSONObject("data");
                        IWXAPI mWxApi = WXAPIFactory.createWXAPI(RechargeActivity.this, "YOUR_WECHAT_APP_ID", true);
                        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq request = new PayReq();
                        // Each PayReq field is copied from the matching lowercase key in the
                        // server's data object, including the signature.
                        request.appId = data.optString("appid");
                        request.partnerId = data.optString("partnerid");
                        request.prepayId = data.optString("prepayid");
                        request.packageValue = data.optString("package");
                        request.nonceStr = data.optString("noncestr");
                        request.timeStamp = data.optString("timestamp");
                        request.sign = data.optString("sign");
                        // The payment result is not handled here; when the user comes back,
                        // onResume reloads the balance.
                        mWxApi.sendReq(request);
                    } else {
                        toastShort(json.optString("msg"));
                    }
                }
            }
        });
    }

    /*支付宝支付*/
    private void aliPay(String order_number, String pay_price) {
        String URL = AppContext.AliPay;
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("order_number", order_number);
        map.put("pay_price", pay_price);
        Log.i("ljh", "支付宝充值++: " + map);
        AppContext.LogInfo("map", "" + map);
        aq.progress("正在支付...").ajax(URL, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                AppContext.LogInfo("支付宝支付", "" + json);
                Log.i("ljh", "支付宝支付js++: " + json);
                if (json != null) {
                    // No code check is made here: any non-null reply shows its msg, sets the
                    // "alipay" flag and passes its data string to AliPay.
                    toastShort(json.optString("msg"));
                    PreferenceUtil.setStringValue(RechargeActivity.this, "alipay", "4");
                    AliPay aliPay = new AliPay(RechargeActivity.this, json.optString("data"));
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first display right after initUI, so the "yuer" extra is replaced as soon
        // as the server answers, and again on each return from a payment app.
        accountInfo(1);
    }
}
