/*
 * Shows a selectable list of pending takeaway orders loaded from the server, and pays for the
 * chosen ones in one request. getelmlist fills arrayList, which the adapter draws. Row checkboxes
 * and the "all" box edit ordernumstr, and after each change gengxin recomputes the count and price
 * total from it. The send button opens a payment dialog showing that total, and the chosen pay
 * type goes to addorders. addorders sends the comma-joined order numbers, then passes the server's
 * order number and amount to aliPay, weixinPay or moneyPay. The huoqudingdan button asks the
 * server for new orders and then reloads the list.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.ZhifuDilog;
import com.lorlania.paotui.until.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElmorderActivity extends MyBaseActivity {
    private PullToRefreshScrollView mPullListView;
    private TextView moneytxt;
    private TextView numdan;
    private Button btn_fadan;
    private CheckBox checkall;
    private RecyclerView recyclerView;
    /**
     * Draws arrayList itself rather than a copy, so it must be notified after every change to that
     * list.
     */
    private CommonAdapter<HashMap<String, String>> sAdapter;
    /**
     * One string map per row, with the keys juli, price, goods, time, order_number and address;
     * getelmlist is the only method that adds to it.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Selected rows, holding the same map instances as arrayList. List.contains and remove compare
     * maps by content, so two rows with identical fields cannot be told apart.
     */
    private ArrayList<HashMap<String, String>> ordernumstr = new ArrayList<>();
    private LinearLayout huoqudingdan;
    /**
     * Sum of the selected rows' prices, rebuilt from zero by gengxin and handed to the payment
     * dialog as text.
     */
    private double priceszong = 0.0;
    private ZhifuDilog zhifudialog;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void onResume() {
        // sAdapter is set only in initUI, which loads the list once itself. The null check skips
        // this reload until the adapter exists; later returns to the screen, such as coming back
        // from the order detail screen, fetch a fresh list.
        super.onResume();
        if (sAdapter != null) {
            arrayList.clear();
            getelmlist();
        }

    }

    @Override
    public void initUI() {
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        mPullListView = viewId(R.id.sc_youhui);
        numdan = viewId(R.id.numdan);
        moneytxt = viewId(R.id.moneytxt);
        btn_fadan = viewId(R.id.btn_fadan);
        checkall = viewId(R.id.checkall);
        recyclerView = viewId(R.id.mylistss);
        huoqudingdan = viewId(R.id.huoqudingdan);
        // Vertical, non-reversed list.
        recyclerView.setLayoutManager(new LinearLayoutManager(ElmorderActivity.this, OrientationHelper.VERTICAL, false));
        sAdapter = new CommonAdapter<HashMap<String, String>>(this, R.layout.item_waimaiorder, arrayList) {

            @Override
            protected void convert(ViewHolder holder, final HashMap<String, String> hashMap, int position) {
                TextView julitxt = holder.getView(R.id.julitxt);
                TextView jiagetxt = holder.getView(R.id.jiagetxt);
                TextView xintxt = holder.getView(R.id.xintxt);
                TextView shouhuoaddrss = holder.getView(R.id.shouhuoaddrss);
                TextView tv_xiadantime = holder.getView(R.id.tv_xiadantime);
                CheckBox checkbuts = holder.getView(R.id.checkbuts);
                // A recycled box shows whether this row is selected, without running the listener
                // of the row it showed before.
                checkbuts.setOnCheckedChangeListener(null);
                checkbuts.setChecked(ordernumstr.contains(hashMap));

                // optString stores "" for absent fields, so a missing value shows as just its
                // label, for example "距离：KM".
                julitxt.setText("距离：" + hashMap.get("juli") + "KM");
                jiagetxt.setText(hashMap.get("price") + "元");
                xintxt.setText("商品信息：" + hashMap.get("goods"));
                shouhuoaddrss.setText("收货地址：" + hashMap.get("address"));
                tv_xiadantime.setText("下单时间：" + hashMap.get("time"));
                // The listener is attached only after setChecked, so drawing the row never adds or
                // removes a selection by itself.
                checkbuts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ordernumstr.add(hashMap);
                        } else {
                            ordernumstr.remove(hashMap);
                        }
                        // Every toggle refreshes the selected count and the total at once.
                        gengxin();
                    }
                });
            }
        };
        recyclerView.setAdapter(sAdapter);
        // First load. onResume does not load before this, because sAdapter is still null then.
        getelmlist();
    }


    /**
     * 获取订单列表
     */
    private void getelmlist() {

        String url = AppContext.Interface + "Waimai/getelmlist";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(ElmorderActivity.this, "token"));
        // Only page 1 is ever requested, so the list holds whatever the server returns for that
        // page.
        map.put("page", "1");

        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("object", object + "");
                // The list and the selection are emptied before the response is checked, so the old
                // rows are dropped, and no longer counted or sent, even when the request fails.
                arrayList.clear();
                ordernumstr.clear();
                gengxin();
                sAdapter.notifyDataSetChanged();
                // A null response leaves the list empty with no message. A code other than "1"
                // leaves it empty and shows the server's msg.
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        Log.e("data", object + "");

                        JSONArray data = object.optJSONArray("data");
                        // Each element of data becomes one row; only the six fields copied here
                        // are kept.
                        for (int i = 0; i < data.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            JSONObject jsonObject = data.optJSONObject(i);
                            hashMap.put("juli", jsonObject.optString("juli"));
                            hashMap.put("price", jsonObject.optString("price"));
                            hashMap.put("goods", jsonObject.optString("goods"));
                            hashMap.put("time", jsonObject.optString("time"));
                            hashMap.put("order_number", jsonObject.optString("order_number"));
                            hashMap.put("address", jsonObject.optString("address"));
                            arrayList.add(hashMap);
                        }
                        // Draws the new rows. The earlier notify only cleared the view.
                        sAdapter.notifyDataSetChanged();


                    } else {
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }


    /**
     * 获取订单
     */
    private void getdingdan() {

        // Asks the server to fetch new orders for this token.
        String url = AppContext.Interface + "Waimai/elmgetneworder";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(ElmorderActivity.this, "token"));


        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);


                Log.i("ljh", "sssss++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {

                        object.optJSONObject("data");
                        // On success the list is fetched again through getelmlist, which also
                        // clears the selection and resets the total.
                        arrayList.clear();
                        getelmlist();

                    } else {
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }


    /**
     * 发单
     */
    private void addorders(String ids, String pay_type) {
        // ids is a comma-separated list of order numbers. pay_type is the string the payment
        // dialog returned.
        String url = AppContext.Interface + "Waimai/blacpay";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(ElmorderActivity.this, "token"));
        map.put("ids", ids);
        map.put("pay_type", pay_type);
        AppContext.LogInfo("map", "ids=" + ids + ", pay_type=" + pay_type);


        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);


                Log.i("ljh", "sssss++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        JSONObject data = object.optJSONObject("data");
                        // "1" goes to aliPay, "2" to weixinPay and "3" to balance payment; any
                        // other type does nothing after success. The empty order_id, get_uid and
                        // id make aliPay and weixinPay take their first-send branch.
                        if ("1".equals(pay_type)) {
                            aliPay(data.optString("order_number"), data.optString("pay_price"), "", "", "");
                        } else if ("2".equals(pay_type)) {
                            weixinPay(data.optString("order_number"), data.optString("pay_price"), "", "", "");

                        } else if ("3".equals(pay_type)) {

                            // The balance path pays with the order number alone; the server's
                            // pay_price is not passed on.
                            moneyPay(data.optString("order_number"));
                        }
                    } else {
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }


    /**
     * 余额支付
     */
    private void moneyPay(final String order_number) {
        // Pays the combined order from the account balance.
        String url = AppContext.Interface + "Waimai/moneyPay";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(ElmorderActivity.this, "token"));
        map.put("order_number", order_number);
        Log.i("ljh", "重新发布订单++: " + order_number);
        AppContext.LogInfo("map", "order_number=" + order_number);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("重新发布订单", object + "");
                Log.i("ljh", "重新发布订单js++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        toastShort(object.optString("msg"));
                        if (arrayList != null) {
                            arrayList.clear();
                        }
                        // Opens the detail screen for the paid order with istypes "2". When the
                        // user comes back, onResume loads the list again.
                        Intent intent = new Intent(ElmorderActivity.this, NeworderdeailActivity.class);
                        intent.putExtra("order_number", order_number);
                        intent.putExtra("get_uid_phone", "");
                        intent.putExtra("istypes", "2");
                        startActivity(intent);
                    } else {

                        toastShort(object.optString("msg"));
                    }
                }

            }
        });
    }


    /**
     * 支付宝支付
     *
     * @param order_number 订单号
     */
    private void aliPay(final String order_number, String pay_price, final String order_id, final String get_uid, final String id) {
        // Unlike the other callbacks, this one does not check code: any non-null response shows
        // its msg and passes its data string to AliPay.
        String url = AppContext.AliPay;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("order_number", order_number);
        map.put("pay_price", pay_price);
        // iswm "1" is sent with every request from this screen.
        map.put("iswm", "1");
        Log.i("ljh", "支付宝支付++: " + map);
        AppContext.LogInfo("map", map + "");
        aq.progress("正在支付...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("支付宝支付", object + "");
                Log.i("ljh", "支付宝支付js++: " + object);
                if (object != null) {
                    toastShort(object.optString("msg"));
                    new AliPay(ElmorderActivity.this, object.optString("data"));
                    // addorders always passes an empty order_id, so it reaches the else branch.
                    // That branch saves the order number together with the fabu, alipay, paly and
                    // where flags in preferences. A non-empty order_id instead saves the three ids
                    // under alipay-prefixed keys.
                    if (!"".equals(order_id)) {
                        PreferenceUtil.setStringValue(ElmorderActivity.this, "alipay", "2");
                        PreferenceUtil.setStringValue(ElmorderActivity.this, "alipay_order_id", order_id);
                        PreferenceUtil.setStringValue(ElmorderActivity.this, "alipay_get_uid", get_uid);
                        PreferenceUtil.setStringValue(ElmorderActivity.this, "alipay_id", id);

                        PreferenceUtil.setStringValue(ElmorderActivity.this, "fabu", "1");//判断是否重新发布
                    } else {
                        PreferenceUtil.setStringValue(ElmorderActivity.this, "order_number", order_number);
                        PreferenceUtil.setStringValue(ElmorderActivity.this, "fabu", "1");//判断是否重新发布
                        PreferenceUtil.setStringValue(ElmorderActivity.this, "alipay", "7");


                        PreferenceUtil.setStringValue(ElmorderActivity.this, "paly", "1");
                        PreferenceUtil.setStringValue(ElmorderActivity.this, "where", "1");

                    }
                }
            }
        });
    }


    /**
     * 微信支付
     */
    private void weixinPay(final String orderNumber, String pay_price, final String order_id, final String get_uid, final String id) {
        // Gets a signed payment request from the server and hands it to the WeChat open SDK.
        String url = AppContext.Interface + "Waimai/WeChat_wm";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pay_type", "2");
        map.put("order_number", orderNumber);
        map.put("pay_price", pay_price);
        Log.i("ljh", "微信支付++: " + map);
        AppContext.LogInfo("map", map + "");
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("微信支付", object + "");
                Log.i("ljh", "微信支付js++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {

                        JSONObject data = object.optJSONObject("data");

                        // The API object is created and registered on every call, before sendReq,
                        // and is not kept in a field.
                        IWXAPI mWxApi = WXAPIFactory.createWXAPI(ElmorderActivity.this, "YOUR_WECHAT_APP_ID", true);
                        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq request = new PayReq();
                        // Each PayReq field is copied as a string from the server's data object.
                        // The SDK sends these values on to the WeChat app as they are, so they
                        // must match what the server signed.
                        request.appId = data.optString("appid");
                        request.partnerId = data.optString("partnerid");
                        request.prepayId = data.optString("prepayid");
                        request.packageValue = data.optString("package");
                        request.nonceStr = data.optString("noncestr");
                        request.timeStamp = data.optString("timestamp");
                        request.sign = data.optString("sign");


                        mWxApi.sendReq(request);

                        // With an empty order_id, as from addorders, the order number and the
                        // con_wx, where and this flags are saved. Otherwise the bid, taker and
                        // order ids are saved under con-prefixed keys.
                        if ("".equals(order_id)) {
                            PreferenceUtil.setStringValue(ElmorderActivity.this, "order_number", orderNumber);//订单号
                            PreferenceUtil.setStringValue(ElmorderActivity.this, "con_wx", "6");
                            PreferenceUtil.setStringValue(ElmorderActivity.this, "where", "1");
                            PreferenceUtil.setStringValue(ElmorderActivity.this, "this", "1"); //判断是否重新发布
                        } else {
                            PreferenceUtil.setStringValue(ElmorderActivity.this, "con_wx", "2");
                            PreferenceUtil.setStringValue(ElmorderActivity.this, "con_order_id", order_id);//竞价id
                            PreferenceUtil.setStringValue(ElmorderActivity.this, "con_get_uid", get_uid);//接单人id
                            PreferenceUtil.setStringValue(ElmorderActivity.this, "con_id", id);//订单id
                        }
                    } else {
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }


    @Override
    public int getLayout() {
        // Layout inflated for this screen.
        return R.layout.elmorderindex;
    }

    @Override
    public void regUIEvent() {
        // Wires the "all" box, the fetch-new-orders button and the send button. These views must
        // already be set up by initUI.
        checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "all" selects every listed row, and unchecking it empties the selection;
                // the rows' boxes are redrawn to match.
                ordernumstr.clear();
                // Example: with three listed rows, checking "all" puts all three maps into
                // ordernumstr. gengxin then shows 3 and the sum of their prices.
                if (isChecked) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        ordernumstr.add(arrayList.get(i));
                    }
                }
                // Redraws every row so each box matches the new selection. Because convert
                // detaches the old listener first, this redraw does not add a row a second time.
                sAdapter.notifyDataSetChanged();
                gengxin();
            }
        });
        huoqudingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getdingdan();
            }
        });
        btn_fadan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog gets the current total as text, for example "20.5" for 12.5 plus 8.
                // The callback runs only when the user picks a pay type.
                zhifudialog = new ZhifuDilog(String.valueOf(priceszong), ElmorderActivity.this, new ZhifuDilog.ExitCallback() {
                    @Override
                    public void exitApp(String pay_types) {
                        String ids = "";
                        // Joins the selected order numbers with commas. For example, A1 and B2
                        // give "A1,B2", and with nothing selected ids stays empty.
                        for (int i = 0; i < ordernumstr.size(); i++) {
                            ids=ids+(ids.length()>0?",":"")+ordernumstr.get(i).get("order_number");

                        }
                        // Only the pay type chosen in the dialog is passed on; the total shown
                        // there is not sent.
                        addorders(ids,pay_types);
                    }

                    @Override
                    public void rechongxin(String rechongxin) {


                    }
                });
                zhifudialog.show();

            }
        });

    }


    /**
     * Rebuilds the count and total from ordernumstr alone, so it must run after every change to
     * the selection. Example: prices "12.5" and "8" give 20.5 and a count of 2.
     */
    public void gengxin() {
        priceszong = 0;
        for (int i = 0; i < ordernumstr.size(); i++) {
            // Double.parseDouble throws NumberFormatException for an empty or non-numeric price,
            // such as a row whose price field was missing.
            priceszong = priceszong + Double.parseDouble(ordernumstr.get(i).get("price"));
        }
        numdan.setText(ordernumstr.size() + "");
        moneytxt.setText(priceszong + "");
        Log.e("ssssw", ordernumstr + "");
        Log.e("priceszong", priceszong + "");
    }

}
