/*
 * Shows the signed-in user's orders in a paged, pull-to-refresh list that can be filtered by
 * state, and starts the payment and republish flows for those orders. myOrder posts the token,
 * location, state filter and page number, then fills arrayList, the list of string maps shared
 * with OrderAdapter. The tabs, pull-down, onResume, payment success and some child-screen results
 * all reset page to 1, empty the list and reload it. OrderAdapter callbacks start each flow:
 * paying a goods price goes through addPayGoodsOrder, which picks an endpoint by pay_type, and
 * republishing goes through getmoney, then cancelOrder, then a payment call. The rexiadan field is
 * cleared in onResume and set by the payment dialog or the republish path; it decides which screen
 * follows a payment and which preference keys are written.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.library.view.MyListView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.OrderAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.FuDialog;
import com.lorlania.paotui.dialog.ZhifuDilog;
import com.lorlania.paotui.until.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen for the order list and its payment actions; it reloads from page 1 on each resume and
 * after most successful actions.
 */
public class MyOrderActivity extends MyBaseActivity {

    private RadioGroup rg_all;
    private RadioButton rd_all, rd_jingxing, rd_wanchen, rd_quxiao, rd_peison, rd_weijie, rd_yijie;
    private OrderAdapter adapter;
    /**
     * Holds one map per order row, with keys copied from the myOrder response. The adapter shows
     * these rows and the callbacks read them by position. It is cleared before every page-1
     * reload, and later pages are appended to it.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
    private MyListView listView;
    /**
     * view1, view2, view5 and view6 are the tab underlines; each time a filter is chosen, exactly
     * one of them is painted orange and the other three white.
     */
    private View view1, view2, view3, view4, view5, view6;
    private PullToRefreshScrollView mPullListView;
    /**
     * Sent as the state parameter of myOrder: an empty string for the first tab, otherwise the
     * value set in regUIEvent or onActivityResult.
     */
    private String state = "";
    private ZhifuDilog zhifudialog;
    /**
     * The last action label passed to the adapter callback.
     */
    private String names = "";
    private FuDialog fudialog;
    /**
     * id, order_id and get_uid are set from the row when a goods price is paid. payGoodsOrder,
     * PayCash, weixinPay and aliPay read them later, after the row position is gone. order_number
     * is set by cancelOrder. rexiadan equal to "1" marks the republish path.
     */
    private String id, order_number, order_id, rexiadan = "";
    /**
     * The 1-based page sent to the server. Only a pull-up raises it; every other reload sets it
     * back to 1 first.
     */
    private int page = 1;
    private String istime;
    /**
     * Read once from the launching intent and sent as strings; a null value would be sent as the
     * text "null" by String.valueOf.
     */
    private Double lat, lng;
    private Double pay_price_s;
    private String get_uid, newmoney;

    /**
     * Does nothing; every list change is made straight from the ajax callbacks.
     */
    @Override
    public void updateUI(Message msg) {

    }

    /**
     * Sets up the views, the pull listener and the adapter, then loads page 1. lat and lng are
     * read before myOrder because the request sends them. The intent must carry extras whose lat
     * and lng values are Doubles, or the casts below fail.
     */
    @Override
    public void initUI() {
        setMyTitle("我的订单");

        aq.id(R.id.img_back_left).visibility(View.VISIBLE);

        mPullListView = viewId(R.id.sc_youhui);
        rg_all = viewId(R.id.rg_all);
        rd_all = viewId(R.id.rd_all);
        // Starts on the first tab, which matches the empty initial state filter.
        rd_all.setChecked(true);
        rd_jingxing = viewId(R.id.rd_jingxing);
        rd_wanchen = viewId(R.id.rd_wanchen);
        rd_quxiao = viewId(R.id.rd_quxiao);
        listView = viewId(R.id.mylist);
        view1 = viewId(R.id.view1);
        view2 = viewId(R.id.view2);
        view5 = viewId(R.id.view5);
        view6 = viewId(R.id.view6);
        // Sets up the pull listener before any data loads; it only uses the adapter once a pull
        // happens, and by then the adapter exists.
        refreshEvent();
        adapter = new OrderAdapter(MyOrderActivity.this, arrayList, new OrderAdapter.Callback() {

            @Override
            public void ordrt(final int position, String name) {
                names = name;
                // Paying the goods price first asks how to pay: FuDialog offers cash or online
                // payment.
                if ("付商品金额".equals(name)) {
                    // goods_price comes from optString, so a price the server has not set yet is an
                    // empty string; it counts as zero.
                    Double p = "".equals(arrayList.get(position).get("goods_price")) ? 0 : Double.valueOf(arrayList.get(position).get("goods_price"));
                    // These fields keep the row's ids for the success handlers of the payment
                    // calls, which run after this callback has returned.
                    id = arrayList.get(position).get("id");
                    order_id = arrayList.get(position).get("id");
                    get_uid = arrayList.get(position).get("get_uid");
                    // A price of zero or below, including the empty string counted as zero, shows
                    // a toast instead of the payment dialog.
                    if (0 < p) {
                        fudialog = new FuDialog(MyOrderActivity.this,
                                new FuDialog.MyListener() {
                                    @Override
                                    public void refreshActivity() {

                                        // The cash choice sends pay_type "4", which
                                        // addPayGoodsOrder routes to PayCash.
                                        addPayGoodsOrder(arrayList.get(position).get("id"), arrayList.get(position).get("goods_price"), arrayList.get(position).get("get_uid"), "4");
                                    }

                                    @Override
                                    public void OnlineActivity() {
                                        // The online choice shows ZhifuDilog with the goods price;
                                        // exitApp receives the chosen pay_type and rechongxin sets
                                        // rexiadan.
                                        zhifudialog = new ZhifuDilog(
                                                arrayList.get(position).get("goods_price"),
                                                MyOrderActivity.this,
                                                new ZhifuDilog.ExitCallback() {

                                                    @Override
                                                    public void exitApp(String pay_type) {
                                                        // Stores the row's order number, receipt address,
                                                        // phone, coordinates and pay price in preferences
                                                        // before submitting. The republish path in getmoney
                                                        // writes the same keys.
                                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_number", arrayList.get(position).get("order_number"));
                                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_address", arrayList.get(position).get("receipt_address"));
                                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_phone", arrayList.get(position).get("receipt_phone"));
                                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_shoulng", arrayList.get(position).get("receipt_lng"));
                                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_shoulat", arrayList.get(position).get("receipt_lat"));
                                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_money", arrayList.get(position).get("pay_price"));
                                                        addPayGoodsOrder(arrayList.get(position).get("id"), arrayList.get(position).get("goods_price"), arrayList.get(position).get("get_uid"), pay_type);
                                                    }

                                                    @Override
                                                    public void rechongxin(String rechongxin) {
                                                        // A value of "1" here makes payGoodsOrder, PayCash,
                                                        // weixinPay and aliPay take their republish branch.
                                                        rexiadan = rechongxin;
                                                    }
                                                });
                                        zhifudialog.show();
                                    }
                                });
                        fudialog.show(Gravity.BOTTOM);
                    } else {
                        toastShort("跑男尚未上传该商品价格!");
                    }
                } else if ("重新发布".equals(name)) {
                    getmoney(position, arrayList.get(position).get("id"));
                } else if ("取消订单".equals(name)) {
                    Intent intent = new Intent(MyOrderActivity.this, RedistributeActivity.class);
                    intent.putExtra("id", arrayList.get(position).get("id"));
                    intent.putExtra("types", "1");
                    startActivityForResult(intent, 111);
                } else if ("去评价".equals(name)) {
                    Intent intent = new Intent(MyOrderActivity.this, EvaluateActivity.class);
                    intent.putExtra("get_uid", arrayList.get(position).get("get_uid"));
                    intent.putExtra("order_id", arrayList.get(position).get("id"));
                    startActivityForResult(intent, 222);
                } else if ("已评价".equals(name)) {
                    toastShort("已评价");
                }
            }

            // A str of "4" opens EvaluateActivity with no extras. Any other value opens the order
            // detail screen with the row's fields, where both "money" and "pay_price" carry the
            // row's pay_price, and istypes is "1".
            @Override
            public void details(int position, String str) {
                adapter.notifyDataSetChanged();
                if ("4".equals(str)) {
                    Intent intent = new Intent(MyOrderActivity.this, EvaluateActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyOrderActivity.this, NeworderdeailActivity.class);
                    intent.putExtra("order_number", arrayList.get(position).get("order_number"));
                    intent.putExtra("time", arrayList.get(position).get("time"));
                    intent.putExtra("send_address", arrayList.get(position).get("send_address"));
                    intent.putExtra("send_floor", arrayList.get(position).get("send_floor"));
                    intent.putExtra("receipt_address", arrayList.get(position).get("receipt_address"));
                    intent.putExtra("receipt_floor", arrayList.get(position).get("receipt_floor"));
                    intent.putExtra("send_phone", arrayList.get(position).get("send_phone"));
                    intent.putExtra("receipt_phone", arrayList.get(position).get("receipt_phone"));
                    intent.putExtra("price", arrayList.get(position).get("price"));
                    intent.putExtra("money", arrayList.get(position).get("pay_price"));
                    intent.putExtra("remarks", arrayList.get(position).get("remarks"));
                    intent.putExtra("id", arrayList.get(position).get("id"));
                    intent.putExtra("pay_price", arrayList.get(position).get("pay_price"));
                    intent.putExtra("order_img", arrayList.get(position).get("order_img"));
                    intent.putExtra("goods_price", arrayList.get(position).get("goods_price"));
                    intent.putExtra("get_uid_phone", arrayList.get(position).get("get_uid_phone"));
                    intent.putExtra("state", arrayList.get(position).get("state"));
                    intent.putExtra("coupon_price", arrayList.get(position).get("coupon_price"));
                    intent.putExtra("ordertime", arrayList.get(position).get("ordertime"));
                    intent.putExtra("istypes", "1");
                    startActivity(intent);
                }
            }
        });
        listView.setAdapter(adapter);

        // get() returns Object, so the cast expects the caller to have stored Double values under
        // these keys.
        lat = (Double) getIntent().getExtras().get("lat");
        lng = (Double) getIntent().getExtras().get("lng");
        // The first load, with page 1 and the empty state filter.
        myOrder();
    }

    @Override
    public void regUIEvent() {
        rg_all.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any tab change starts again from the first page, so the response replaces the
                // list instead of being appended to it.
                page = 1;
                // Each case sets the filter, moves the orange underline and reloads; for example,
                // picking rd_wanchen sends state "4" and page "1".
                switch (checkedId) {
                    case R.id.rd_all:
                        state = "";
                        view1.setBackgroundColor(getResources().getColor(R.color.orange));
                        view2.setBackgroundColor(getResources().getColor(R.color.white));
                        view5.setBackgroundColor(getResources().getColor(R.color.white));
                        view6.setBackgroundColor(getResources().getColor(R.color.white));
                        if (arrayList != null) {
                            arrayList.clear();
                        }
                        myOrder();
                        break;
                    case R.id.rd_jingxing:
                        state = "123";
                        view1.setBackgroundColor(getResources().getColor(R.color.white));
                        view2.setBackgroundColor(getResources().getColor(R.color.orange));
                        view5.setBackgroundColor(getResources().getColor(R.color.white));
                        view6.setBackgroundColor(getResources().getColor(R.color.white));
                        if (arrayList != null) {
                            arrayList.clear();
                        }
                        myOrder();
                        break;

                    case R.id.rd_wanchen:
                        state = "4";
                        view1.setBackgroundColor(getResources().getColor(R.color.white));
                        view2.setBackgroundColor(getResources().getColor(R.color.white));
                        view5.setBackgroundColor(getResources().getColor(R.color.orange));
                        view6.setBackgroundColor(getResources().getColor(R.color.white));
                        if (arrayList != null) {
                            arrayList.clear();
                        }
                        myOrder();
                        break;

                    case R.id.rd_quxiao:
                        state = "-1";
                        view1.setBackgroundColor(getResources().getColor(R.color.white));
                        view2.setBackgroundColor(getResources().getColor(R.color.white));
                        view5.setBackgroundColor(getResources().getColor(R.color.white));
                        view6.setBackgroundColor(getResources().getColor(R.color.orange));
                        if (arrayList != null) {
                            arrayList.clear();
                        }
                        myOrder();
                        break;
                }
            }
        });
        // Does nothing; row actions come through the OrderAdapter callbacks instead.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
    }

    /**
     * Fetches one page of orders for the current state filter and location. A code "1" response
     * either replaces the list or adds to it, depending on page. Code "-2" logs the user out, and
     * any other code shows the server's msg.
     */
    private void myOrder() {
        String url = AppContext.Interface + "Member/myOrder";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(MyOrderActivity.this, "token"));
        map.put("type", "1");
        // Location is sent as text; with lat 31.2 and lng 121.5 the map gets "31.2" and "121.5".
        map.put("lng", String.valueOf(lng));
        map.put("lat", String.valueOf(lat));
        map.put("state", state);
        map.put("page", page + "");
        aq.progress(setMessageForProgessDialogAdd("加载中...")).ajax(url, map,
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    public void callback(String url, JSONObject js, AjaxStatus status) {
                        super.callback(url, js, status);
                        AppContext.LogInfo("我的订单", js + "");
                        Log.i("app", "我的订单++: " + js);
                        // Stops the pull spinner before the null check, so it also stops when
                        // there is no response.
                        mPullListView.onRefreshComplete();
                        // A null response returns before notifyDataSetChanged, so a list cleared
                        // before the request stays empty on screen until the next reload.
                        if (null == js) {
                            return;
                        } else {
                            if ("1".equals(js.optString("code"))) {
                                // A code "1" response for page 1 replaces the whole list; a later
                                // page is added after the rows already shown. When code is
                                // "1", "data" must be a JSON array. Missing fields become empty
                                // strings through optString.
                                if (page == 1) {
                                    arrayList.clear();
                                }
                                JSONArray jsonArray = js.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    HashMap<String, String> temp = new HashMap<String, String>();
                                    temp.put("order_number", jsonObject.optString("order_number"));
                                    temp.put("send_address", jsonObject.optString("send_address"));
                                    temp.put("receipt_address", jsonObject.optString("receipt_address"));
                                    temp.put("receipt_floor", jsonObject.optString("receipt_floor"));
                                    temp.put("receipt_phone", jsonObject.optString("receipt_phone"));
                                    temp.put("send_floor", jsonObject.optString("send_floor"));
                                    temp.put("send_name", jsonObject.optString("send_name"));
                                    temp.put("send_phone", jsonObject.optString("send_phone"));
                                    temp.put("receipt_lat", jsonObject.optString("receipt_lat"));
                                    temp.put("receipt_lng", jsonObject.optString("receipt_lng"));
                                    temp.put("time", jsonObject.optString("time"));
                                    temp.put("type", jsonObject.optString("type"));
                                    temp.put("price", jsonObject.optString("price"));
                                    temp.put("remarks", jsonObject.optString("remarks"));
                                    temp.put("id", jsonObject.optString("id"));
                                    temp.put("state", jsonObject.optString("state"));
                                    temp.put("isPayGoods", jsonObject.optString("isPayGoods"));
                                    temp.put("get_uid", jsonObject.optString("get_uid"));
                                    temp.put("goods_price", jsonObject.optString("goods_price"));
                                    temp.put("pay_price", jsonObject.optString("pay_price"));
                                    temp.put("order_img", jsonObject.optString("order_img"));
                                    temp.put("get_uid_phone", jsonObject.optString("get_uid_phone"));
                                    temp.put("goods_money", jsonObject.optString("goods_money"));
                                    temp.put("coupon_price", jsonObject.optString("coupon_price"));
                                    temp.put("ordertime", jsonObject.optString("ordertime"));
                                    // order_id is copied into the row, but the action callbacks
                                    // above identify an order by its "id" key.
                                    temp.put("order_id", jsonObject.optString("order_id"));
                                    temp.put("receipt_code", jsonObject.optString("receipt_code"));
                                    temp.put("state_txt", jsonObject.optString("state_txt"));
                                    arrayList.add(temp);
                                }
                            } else if ("-2".equals(js.optString("code"))) {
                                setSaveData("token", "");
                                PreferenceUtil.setBooleanValue(MyOrderActivity.this, "isLogin", false);
                                Intent intent = new Intent(MyOrderActivity.this, LoginActivity.class);
                                intent.putExtra("login", "false");
                                startActivity(intent);
                                finish();
                            } else {
                                toastShort(js.optString("msg"));
                            }
                        }
                        // Runs for every non-null response, including error codes, so the adapter
                        // always matches whatever arrayList now holds.
                        adapter.notifyDataSetChanged();
                    }
                });

    }

    /**
     * Lets the list be pulled from both ends: pulling down reloads page 1 and pulling up loads the
     * next page. The labels are set only on the bottom loading layout, because
     * getLoadingLayoutProxy(false, true) selects the end layout alone.
     */
    private void refreshEvent() {
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载...");
        mPullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mPullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Without a network connection, nothing is cleared and page stays as it
                        // was; only a toast is shown.
                        if (NetUtil.CheckNetworkAvailable(MyOrderActivity.this)) {
                            if (arrayList != null) {
                                // Empties the rows and refreshes the adapter at once, so old
                                // orders disappear while page 1 loads.
                                arrayList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            page = 1;
                            myOrder();
                        } else
                            Toast.makeText(MyOrderActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        if (NetUtil.CheckNetworkAvailable(MyOrderActivity.this)) {
                            if (NetUtil.CheckNetworkAvailable(MyOrderActivity.this)) {
                                // For example, after page 1 a pull-up sends page 2, and because
                                // page is not 1 the response is added after the current rows.
                                page += 1;
                                myOrder();
                            } else
                                Toast.makeText(MyOrderActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(MyOrderActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Creates the server-side goods payment order for a row, then hands its returned order_number
     * and pay_price to the payment call for pay_type: "1" goes to aliPay, "2" to weixinPay, "3" to
     * payGoodsOrder and "4" to PayCash.
     */
    private void addPayGoodsOrder(String id, String goods_price, String get_uid, final String pay_type) {
        String url = AppContext.Interface + "Order/addPayGoodsOrder";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(MyOrderActivity.this, "token"));
        map.put("order_id", id);
        map.put("price", goods_price);
        map.put("get_uid", get_uid);
        map.put("pay_type", pay_type);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject js,
                                         AjaxStatus status) {
                        super.callback(url, js, status);
                        AppContext.LogInfo("支付商品金额下单", js + "");
                        Log.i("app", "支付商品金额下单js++: " + js);
                        // A null response returns silently; there is no toast and no reload.
                        if (null == js) {
                            return;
                        } else {
                            if ("1".equals(js.optString("code"))) {
                                JSONObject jsonObject = js.optJSONObject("data");
                                if ("1".equals(pay_type)) {
                                    aliPay(jsonObject.optString("order_number"), jsonObject.optString("pay_price"));
                                } else if ("2".equals(pay_type)) {
                                    // Passes this call's id and get_uid parameters on; weixinPay
                                    // writes the get_uid parameter to preferences.
                                    weixinPay(jsonObject.optString("order_number"), jsonObject.optString("pay_price"), id, get_uid);
                                } else if ("3".equals(pay_type)) {
                                    payGoodsOrder(jsonObject.optString("order_number"));
                                } else if ("4".equals(pay_type)) {
                                    PayCash(jsonObject.optString("order_number"));
                                } else {
                                    // Any other pay_type, including an empty one, only shows a
                                    // toast after the server has already accepted the order.
                                    toastShort("请选支付方式");
                                }
                            } else {
                                toastShort(js.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Submits the goods payment for order_number. On success it reloads page 1 and opens the next
     * screen. Which screen that is depends on rexiadan: "1" opens PublishActivity, and any other
     * value opens EvaluateActivity with the id and get_uid fields.
     */
    private void payGoodsOrder(final String order_number) {
        String url = AppContext.Interface + "Order/payGoodsOrder";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(MyOrderActivity.this, "token"));
        map.put("order_number", order_number);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject js,
                                         AjaxStatus status) {
                        super.callback(url, js, status);
                        AppContext.LogInfo("支付商品金额", js + "");
                        Log.i("app", "支付商品金额js++: " + js);
                        if (null == js) {
                            return;
                        } else {
                            if ("1".equals(js.optString("code"))) {
                                toastShort(js.optString("msg"));
                                if (arrayList != null) {
                                    arrayList.clear();
                                }
                                page = 1;
                                // myOrder is asynchronous, so the next screen starts before the
                                // reload finishes.
                                myOrder();
                                if ("1".equals(rexiadan)) {
                                    Intent intent = new Intent(MyOrderActivity.this, PublishActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MyOrderActivity.this, EvaluateActivity.class);
                                    // These are the fields set in the adapter callback, not values
                                    // from the response.
                                    intent.putExtra("get_uid", get_uid);
                                    intent.putExtra("id", id);
                                    intent.putExtra("order_id", id);
                                    startActivityForResult(intent, 222);
                                }
                            } else {
                                toastShort(js.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Submits a cash payment for order_number. Its success handling matches payGoodsOrder: reload
     * page 1, then open PublishActivity or EvaluateActivity depending on rexiadan.
     */
    private void PayCash(final String order_number) {
        String url = AppContext.Interface + "Order/PayCash";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(MyOrderActivity.this, "token"));
        map.put("order_number", order_number);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject js,
                                         AjaxStatus status) {
                        super.callback(url, js, status);
                        AppContext.LogInfo("现金支付", js + "");
                        Log.i("app", "现金支付js++: " + js);
                        if (null == js) {
                            return;
                        } else {
                            if ("1".equals(js.optString("code"))) {
                                JSONObject jsonObject = js.optJSONObject("data");
                                toastShort(js.optString("msg"));
                                if (arrayList != null) {
                                    arrayList.clear();
                                }
                                page = 1;
                                myOrder();
                                if ("1".equals(rexiadan)) {
                                    Intent intent = new Intent(MyOrderActivity.this, PublishActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MyOrderActivity.this, EvaluateActivity.class);
                                    intent.putExtra("get_uid", get_uid);
                                    intent.putExtra("id", id);
                                    intent.putExtra("order_id", id);
                                    startActivityForResult(intent, 222);
                                }
                            } else {
                                toastShort(js.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server to prepare a WeChat payment for the order and passes the signed request it
     * returns to the WeChat SDK. No token is sent. The order_id parameter is not read. Preferences
     * record which flow started the payment.
     */
    private void weixinPay(final String dingdannumber, String pay_price, String order_id, final String get_uid) {
        String url = AppContext.Interface + "Thirdparty/WeChat_PAOTUI";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pay_type", "2");
        map.put("order_number", dingdannumber);
        map.put("pay_price", pay_price);
        Log.i("app", "微信支付++: " + map);
        AppContext.LogInfo("map", map + "");
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject js,
                                         AjaxStatus status) {
                        super.callback(url, js, status);
                        AppContext.LogInfo("微信支付", js + "");
                        Log.i("app", "微信支付js++: " + js);
                        if (null == js) {
                            return;
                        } else {
                            // Only code "1" builds a request; every field of PayReq comes from the
                            // response's data object, read by name.
                            if ("1".equals(js.optString("code"))) {
                                JSONObject jsonObject = js.optJSONObject("data");
                                // Creates the SDK handle and registers the app id before sendReq,
                                // which hands the request over to WeChat.
                                IWXAPI mWxApi = WXAPIFactory.createWXAPI(MyOrderActivity.this, "YOUR_WECHAT_APP_ID", true);
                                mWxApi.registerApp("YOUR_WECHAT_APP_ID");
                                PayReq request = new PayReq();
                                request.appId = jsonObject.optString("appid");
                                request.partnerId = jsonObject.optString("partnerid");
                                request.prepayId = jsonObject.optString("prepayid");
                                request.packageValue = jsonObject.optString("package");
                                request.nonceStr = jsonObject.optString("noncestr");
                                request.timeStamp = jsonObject.optString("timestamp");
                                request.sign = jsonObject.optString("sign");
                                mWxApi.sendReq(request);
                                // In the republish branch, order_numbers takes the order_number
                                // field set by cancelOrder, not dingdannumber. In the other
                                // branch, get_uid is this method's parameter and order_id is the
                                // id field.
                                if ("1".equals(rexiadan)) {
                                    PreferenceUtil.setStringValue(MyOrderActivity.this, "con_wx", "1");
                                    PreferenceUtil.setStringValue(MyOrderActivity.this, "where", "1");
                                    PreferenceUtil.setStringValue(MyOrderActivity.this, "order_numbers", order_number);
                                } else {
                                    PreferenceUtil.setStringValue(MyOrderActivity.this, "con_wx", "2");
                                    PreferenceUtil.setStringValue(MyOrderActivity.this, "get_uid", get_uid);
                                    PreferenceUtil.setStringValue(MyOrderActivity.this, "order_id", id);
                                }
                            } else {
                                toastShort(js.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Posts the order number and price to AppContext.AliPay and starts an AliPay payment with the
     * returned data string. The response code is not checked: any non-null response shows msg and
     * starts the payment.
     */
    private void aliPay(final String order_number, String pay_price) {
        String url = AppContext.AliPay;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("order_number", order_number);
        map.put("pay_price", pay_price);
        Log.i("app", "支付宝支付++: " + map);
        AppContext.LogInfo("map", map + "");
        aq.progress("正在支付...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject js,
                                         AjaxStatus status) {
                        super.callback(url, js, status);
                        AppContext.LogInfo("支付宝支付", js + "");
                        Log.i("app", "支付宝支付js++: " + js);
                        if (null == js) {
                            return;
                        } else {
                            toastShort(js.optString("msg"));
                            new AliPay(MyOrderActivity.this, js.optString("data"));
                            // Records which flow started the payment. For the republish flow it
                            // sets alipay "1", paly "1" and order_numbers from the parameter.
                            // Otherwise it sets alipay "2" and copies the get_uid and id fields.
                            if ("1".equals(rexiadan)) {
                                PreferenceUtil.setStringValue(MyOrderActivity.this, "alipay", "1");
                                PreferenceUtil.setStringValue(MyOrderActivity.this, "paly", "1");
                                PreferenceUtil.setStringValue(MyOrderActivity.this, "order_numbers", order_number);
                            } else {
                                PreferenceUtil.setStringValue(MyOrderActivity.this, "alipay", "2");
                                PreferenceUtil.setStringValue(MyOrderActivity.this, "get_uid", get_uid);
                                PreferenceUtil.setStringValue(MyOrderActivity.this, "order_id", id);
                            }
                        }
                    }
                });
    }

    /**
     * Posts the order id with state "1" and the chosen pay_type; this is the republish step that
     * follows getmoney. On success it stores the returned order number in the order_number field
     * and pays through aliPay for "1", weixinPay for "2" or moneyPay for "3".
     */
    private void cancelOrder(String id, final String pay_type) {
        String url = AppContext.Interface + "Order/cancelOrder";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(MyOrderActivity.this, "token"));
        map.put("id", id);
        map.put("state", "1");
        map.put("pay_type", pay_type);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject js,
                                         AjaxStatus status) {
                        super.callback(url, js, status);
                        AppContext.LogInfo("重新发布下单", js + "");
                        Log.i("app", "重新发布下单js++: " + js);
                        if (null == js) {
                            return;
                        } else {
                            if ("1".equals(js.optString("code"))) {
                                toastShort(js.optString("msg"));
                                JSONObject jsonObject = js.optJSONObject("data");
                                // Has to be set before weixinPay's callback runs, because that
                                // callback reads this field for order_numbers.
                                order_number = jsonObject.optString("order_number");
                                if ("1".equals(pay_type)) {
                                    aliPay(jsonObject.optString("order_number"), jsonObject.optString("pay_price"));
                                } else if ("2".equals(pay_type)) {
                                    // Passes empty order_id and get_uid, so the non-republish
                                    // preference branch in weixinPay would store an empty get_uid.
                                    weixinPay(jsonObject.optString("order_number"), jsonObject.optString("pay_price"), "", "");
                                } else if ("3".equals(pay_type)) {
                                    // Any pay_type other than "1", "2" or "3" gets only the
                                    // success toast, with no payment call.
                                    moneyPay(jsonObject.optString("order_number"));
                                }
                            } else {
                                toastShort(js.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Submits the payment of a republished order by order_number. On success it reloads page 1;
     * when rexiadan is "1" it also opens the detail screen for the new order with istypes "2" and
     * an empty get_uid_phone.
     */
    private void moneyPay(final String order_number) {
        String url = AppContext.Interface + "Order/moneyPay";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(MyOrderActivity.this, "token"));
        map.put("order_number", order_number);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject js,
                                         AjaxStatus status) {
                        super.callback(url, js, status);
                        AppContext.LogInfo("重新发布订单", js + "");
                        Log.i("app", "重新发布订单js++: " + js);
                        if (null == js) {
                            return;
                        } else {
                            if ("1".equals(js.optString("code"))) {
                                toastShort(js.optString("msg"));
                                if (arrayList != null) {
                                    arrayList.clear();
                                }
                                page = 1;
                                myOrder();
                                if ("1".equals(rexiadan)) {
                                    // Logs the receipt coordinates that getmoney or the goods
                                    // payment flow stored under order_shoulng and order_shoulat.
                                    Log.e("经纬度+++",
                                            PreferenceUtil.getStringValue(MyOrderActivity.this, "order_shoulng")
                                                    + "/" + PreferenceUtil.getStringValue(MyOrderActivity.this, "order_shoulat"));

                                    Intent intent = new Intent(MyOrderActivity.this, NeworderdeailActivity.class);
                                    intent.putExtra("order_number", order_number);
                                    intent.putExtra("get_uid_phone", "");
                                    intent.putExtra("istypes", "2");
                                    startActivity(intent);
                                }
                            } else {
                                toastShort(js.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Reloads after child screens. Request 111 with result 273 reloads the current filter. Request
     * 222 with result 546 switches to state "4", paints view5 orange like the rd_wanchen tab and
     * reloads. Any other pair does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 111 && resultCode == 273) {
            if (arrayList != null) {
                arrayList.clear();
            }
            page = 1;
            myOrder();
        }

        if (requestCode == 222 && resultCode == 546) {
            // Only the filter and underline change; the checked radio button in rg_all stays as it
            // was.
            state = "4";
            page = 1;
            view1.setBackgroundColor(getResources().getColor(R.color.white));
            view2.setBackgroundColor(getResources().getColor(R.color.white));
            view5.setBackgroundColor(getResources().getColor(R.color.orange));
            view6.setBackgroundColor(getResources().getColor(R.color.white));
            if (arrayList != null) {
                arrayList.clear();
            }
            myOrder();
            page = 1;
            myOrder();
        }
    }

    @Override
    protected void onResume() {
        // Clears the republish flag each time the screen returns to the front, so a payment
        // started later is not treated as a republish. The list is then emptied and reloaded from
        // page 1 with the current state filter.
        rexiadan = "";
        page = 1;
        if (arrayList != null) {
            arrayList.clear();
        }
        myOrder();
        super.onResume();
    }

    @Override
    public int getLayout() {
        // The layout must contain every view id looked up in initUI.
        return R.layout.activity_my_order;
    }

    // Adds a surcharge to the price for night-time hours (GMT+8)
    private String onTimePeriod(final double price, String str) {
        // Stays 0.00 unless a branch below assigns it; the result is formatted to two decimals at
        // the end.
        double pay_price = 0.00;
        // The hour and minute bounds: 22:00 to 23:59 is the first window and 00:00 to 07:00 the
        // second, compared against str and against the current time.
        int sth = 22, stm = 0, sth_2 = 0, stm_2 = 0, eth = 23, etm = 59, eth_2 = 7, etm_2 = 0;

        // Reads the current time as HH:mm in GMT+8, whatever the device's time zone is.
        SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dt = dff.format(new Date());
        int dhs, dms, hh, ss;
        String[] dds = dt.split(":");

        dhs = Integer.parseInt(dds[0]);
        dms = Integer.parseInt(dds[1]);
        // str must be in H:mm form; a value without a colon or with non-digits throws.
        hh = Integer.parseInt(str.split(":")[0]);
        ss = Integer.parseInt(str.split(":")[1]);
        // When str's hour is from 7 to 22, only str decides the result. For example, price 10 and
        // str "22:30" give 18.00, while "15:00" gives 10.00.
        if (hh >= eth_2 && hh <= sth) {
            if (hh == eth_2) {
                if (ss > etm_2) {
                    pay_price = price;
                }
            } else if (hh == sth) {
                if (ss > stm) {
                    pay_price = price + 8;
                } else {
                    pay_price = price;
                }
            } else if (hh > eth_2 && hh < sth) {
                pay_price = price;
            }
        } else if ((dhs >= sth && dhs <= eth)) {
            if (dhs == sth && dms >= stm) {
                pay_price = price + 8;
            } else if (dhs == eth && dms <= etm) {
                pay_price = price + 8;
            } else {
                pay_price = price;
            }
        } else if ((dhs >= sth_2 && dhs <= eth_2)) {
            if (dhs == sth_2 && dms >= stm_2) {
                pay_price = price + 15;
            } else if (dhs == eth_2 && dms <= etm_2) {
                pay_price = price + 15;
            } else {
                pay_price = price;
            }
        } else {
            pay_price = price;
        }
        AppContext.LogInfo("运费+时间段", String.format("%.2f", pay_price));
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        return String.format("%.2f", pay_price);
    }

    /**
     * Starts a republish. It fetches the order's current price, shows the payment dialog with that
     * price, and hands the chosen pay_type to cancelOrder.
     */
    private void getmoney(final int position, String id) {
        String url = AppContext.Interface + "Common/LookThePrice";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(MyOrderActivity.this, "token"));
        map.put("id", id);

        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject js,
                                         AjaxStatus status) {
                        super.callback(url, js, status);
                        AppContext.LogInfo("重新发布订单", js + "");
                        Log.i("app", "重新发布订单js++: " + js);
                        if (null == js) {
                            return;
                        } else {
                            if ("1".equals(js.optString("code"))) {
                                JSONObject jsonObject = js.optJSONObject("data");
                                // Keeps the quoted price in newmoney, which is also the amount the
                                // dialog shows.
                                newmoney = jsonObject.optString("pay_price");
                                zhifudialog = new ZhifuDilog(newmoney, MyOrderActivity.this, new ZhifuDilog.ExitCallback() {

                                    @Override
                                    public void exitApp(String pay_type) {
                                        // Stores the same preference keys as the goods payment
                                        // dialog, taken from the row at position.
                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_number", arrayList.get(position).get("order_number"));
                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_address", arrayList.get(position).get("receipt_address"));
                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_phone", arrayList.get(position).get("receipt_phone"));
                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_shoulng", arrayList.get(position).get("receipt_lng"));
                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_shoulat", arrayList.get(position).get("receipt_lat"));
                                        PreferenceUtil.setStringValue(MyOrderActivity.this, "order_money", arrayList.get(position).get("pay_price"));
                                        cancelOrder(arrayList.get(position).get("id"), pay_type);
                                        // Set right after cancelOrder is called. The request
                                        // finishes later on the main thread, so the flag is
                                        // already "1" when cancelOrder's callback and the payment
                                        // callbacks read it.
                                        rexiadan = "1";
                                    }

                                    @Override
                                    public void rechongxin(String rechongxin) {
                                        rexiadan = rechongxin;
                                    }

                                });
                                zhifudialog.show();
                            } else {
                                toastShort(js.optString("msg"));
                            }
                        }
                    }
                });
    }
}
