/*
 * Builds a batch of delivery orders, one list row per recipient, prices each row, and pays for one
 * row or for all rows through a chosen payment channel. Startup fetches the base fare. Adding a
 * row fills sender defaults from saved preferences, and picking an address in a child screen
 * returns coordinates that set the row's distance-based delivery time and its price, night
 * surcharge included. Submitting copies each row's visible fields into its map, opens a payment
 * dialog, and posts the rows as JSON to the batch order endpoint, whose reply chooses the Alipay,
 * WeChat or balance payment call. The list of maps is shared state, read and written by the
 * adapter callbacks, the activity result handler and the network callbacks.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.mapapi.model.LatLng;
import com.lorlania.library.activity.AppManager;
import com.lorlania.library.toolkit.TextUtil;
import com.lorlania.library.view.MyListView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.EstabAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.ZhifuDilog;
import com.lorlania.paotui.until.PreferenceUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class EstablishActivity extends MyBaseActivity {
    private static EstablishActivity instance;
    private EstabAdapter adapter;
    private MyListView sw_list;
    private RelativeLayout rl_add;
    private ScrollView mScrollView;
    /**
     * Each map is one order row. Gson serializes the keys set in this class (send_*, receipt_*,
     * pay_price, give_time, goods_state and the rest) as the order fields sent to the server.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    /**
     * Index of the row whose address is being picked in AddressActivity under request code 17;
     * onActivityResult writes the result back into this row.
     */
    private int posi;
    /**
     * Index of the row whose address is being picked in the POI search screen under request code
     * 18; onActivityResult writes the result back into this row.
     */
    private int weizhi;
    /**
     * Replaced by a new dialog every time a payment dialog is shown.
     */
    private ZhifuDilog payDialog;
    private HashMap<String, Object> fadan;//the row ordered on its own, removed once its order is created

    /**
     * Passed to the POI search screen as its starting coordinates; nothing in this class assigns
     * them beyond their initial values.
     */
    private String lat = "";
    private String lng = "";
    /**
     * Stays 0 until the reply to getPriceList arrives, so rows added or priced before then start
     * from a zero fare.
     */
    private double base_price;//基础运费

    public static EstablishActivity getInstance() {
        return instance;
    }

    public static void setInstance(EstablishActivity instance) {
        EstablishActivity.instance = instance;
    }


    @Override
    public void updateUI(Message msg) {//更新ui

    }

    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void initUI() {
        // Fires an asynchronous request; the rest of the setup does not wait for base_price.
        getPriceList();
        AppManager.getAppManager().addActivity(this);
        setMyTitle("创建订单");

        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        aq.id(R.id.tv_right_text).visibility(View.VISIBLE).text("确认下单");

        rl_add = (RelativeLayout) viewId(R.id.rl_add);
        sw_list = (MyListView) viewId(R.id.sw_list);
        mScrollView = (ScrollView) viewId(R.id.scview);
        mScrollView.smoothScrollTo(0, 0);

        // The adapter reports user actions back through these callbacks as a row index, or as a
        // row's map.
        adapter = new EstabAdapter(EstablishActivity.this, arrayList, new EstabAdapter.Callback() {
            @Override//订单
            public void order(final int position, final HashMap<String, Object> data) {
                // A single-row order sends the row's computed pay_price as w_price, replacing the
                // base fare that was stored when the row was added.
                data.put("w_price", data.get("pay_price"));
                final Gson gson = new Gson();
                AppContext.LogInfo("封装数据", gson.toJson(data));
                // A new dialog for each row, so it pays this row's order and price.
                payDialog = new ZhifuDilog((String) data.get("pay_price"), EstablishActivity.this, new ZhifuDilog.ExitCallback() {
                    @Override
                    public void exitApp(String pay_type) {
                        ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
                        maps.add(data);
                        // Kept so that batchaddOrder can drop this row once its order exists.
                        // ArrayList.remove(Object) uses HashMap.equals, so it removes the first
                        // row whose contents are equal to this map.
                        fadan = data;
                        // The value "1" for where marks a single-row order, so a successful reply
                        // removes only this row.
                        batchaddOrder(gson.toJson(maps), pay_type, "1");

                    }

                    @Override
                    public void rechongxin(String rechongxin) {

                    }
                });

                payDialog.show();


            }

            @Override
            public void delete(int position) {
                // Rows after the removed position shift down by one index, and posi and weizhi
                // hold indices, not rows.
                arrayList.remove(position);
                adapter.notifyDataSetChanged();
            }
//收货地址
            @Override
            public void cyong(int position) {
                // Remembers the row so the result for request code 17 can be written back to it.
                posi = position;
                Intent intent = new Intent();
                intent.setClass(EstablishActivity.this, AddressActivity.class);

                startActivityForResult(intent, 17);

            }

            @Override
            public void poisearch(int position) {
                // Remembers the row so the result for request code 18 can be written back to it.
                weizhi = position;
                Intent intent = new Intent(EstablishActivity.this, NewAddressActivity.class);
                intent.putExtra("city", getIntent().getStringExtra("city"));
                intent.putExtra("poi_type", "1");
                intent.putExtra("type", "5");
                intent.putExtra("lats", lat);
                intent.putExtra("lngs", lng);
                intent.putExtra("titles", "地址");
                startActivityForResult(intent, 18);
            }

            @Override
            public void shouhuo(int position, String string) {
                // Stores the receiver text under "shouhuo"; the submit handler does not read this
                // key.
                arrayList.get(position).put("shouhuo", string);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void setbaojia(int position, String string) {

                // Only shows the text as a toast; the row is left unchanged.
                toastShort(string);
            }

        });
        sw_list.setAdapter(adapter);


    }

    @Override
    public void regUIEvent() {
        //添加个人
        rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the new row is added, the loop below writes sender defaults into every
                // row.
                adapter.addItem();
                adapter.notifyDataSetChanged();

                // Every row, not only the new one, gets these keys. Sender details, price band,
                // weight and w_price are reset to the saved values and the current base_price,
                // replacing what those keys held before.
                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).put("send_address", getSaveData("address"));
                    arrayList.get(i).put("category", getSaveData("pinlei"));
                    // These four category names set category_type to "2". getOrderFreight uses the
                    // same four names to choose its stepped tariff.
                    if ("食品小吃".equals(getSaveData("pinlei")) || "便利店".equals(getSaveData("pinlei")) || "饮料".equals(getSaveData("pinlei")) || "水果生鲜".equals(getSaveData("pinlei"))) {
                        arrayList.get(i).put("category_type", "2");
                    } else {
                        arrayList.get(i).put("category_type", "1");

                    }
                    arrayList.get(i).put("price", "50元以下");
                    arrayList.get(i).put("weight", "5");
                    arrayList.get(i).put("w_price", base_price + "");
                    arrayList.get(i).put("type", "2");
                    arrayList.get(i).put("advance", "1");
                    // Stored in "lon,lat" order, the same order onActivityResult uses for
                    // receipt_position.
                    arrayList.get(i).put("send_position", getSaveData("lon") + "," + getSaveData("lat"));
                    arrayList.get(i).put("send_floor", getSaveData("deaddress"));
                    arrayList.get(i).put("send_name", getSaveData("name"));
                    arrayList.get(i).put("send_phone", getSaveData("phone"));
                    arrayList.get(i).put("receipt_name", "收货人");
                }
                adapter.notifyDataSetChanged();


            }
        });

        //确认下单
        aq.id(R.id.tv_right_text).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayList.size() > 0) {
                    // Row i's view is taken as child i of the list, so each row needs a rendered
                    // child in adapter order for its fields to be read.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        View view = sw_list.getChildAt(i);
                        TextView ed_shou_address = (TextView) view.findViewById(R.id.ed_shou_address);
                        EditText ed_menpai = (EditText) view.findViewById(R.id.ed_address_details);
                        EditText ed_phone = (EditText) view.findViewById(R.id.ed_phone);
                        EditText ed_payment_for_goods = (EditText) view.findViewById(R.id.ed_payment_for_goods);
                        EditText ed_remark = (EditText) view.findViewById(R.id.ed_remark);
                        RadioButton rb_payed = (RadioButton) view.findViewById(R.id.rb_payed);
                        RadioButton rb_not_pay = (RadioButton) view.findViewById(R.id.rb_not_pay);

                        final HashMap<String, Object> map = arrayList.get(i);

                        // Checking stops at the first empty field and returns before the dialog
                        // opens. Rows before that row have already had their values copied into
                        // their maps.
                        if ("".equals(ed_shou_address.getText().toString())) {
                            toastShort("请填写收货地址!");
                            return;
                        }
                        if (!TextUtil.checkIsInput(ed_menpai)) {
                            toastShort("请填写详细地址!");
                            ed_menpai.requestFocus();
                            return;
                        }

                        if (!TextUtil.checkIsInput(ed_payment_for_goods)) {
                            toastShort("请填写货款!");
                            ed_payment_for_goods.requestFocus();
                            return;
                        }

                        if (!TextUtil.checkIsInput(ed_phone)) {
                            toastShort("请填写收货人电话!");
                            ed_phone.requestFocus();
                            return;
                        }

                        if (!TextUtil.checkIsInput(ed_remark)) {
                            toastShort("请填写备注!");
                            ed_remark.requestFocus();
                            return;
                        }
                        map.put("receipt_address", ed_shou_address.getText().toString().trim());
                        map.put("goods_money", ed_payment_for_goods.getText().toString().trim());
                        // If neither radio button is checked, goods_state keeps whatever value the
                        // map already had.
                        if (rb_payed.isChecked()) {
                            map.put("goods_state", "1");
                        }
                        if (rb_not_pay.isChecked()) {
                            map.put("goods_state", "2");
                        }

                        map.put("receipt_floor", ed_menpai.getText().toString().trim());

                        map.put("receipt_phone", ed_phone.getText().toString().trim());

                        map.put("remarks", ed_remark.getText().toString().trim());
                    }

                    final Gson gson = new Gson();
                    AppContext.LogInfo("数据封装", gson.toJson(arrayList));
                    // A new dialog each time, so it pays every row at the current total.
                    payDialog = new ZhifuDilog(getTotal(arrayList), EstablishActivity.this, new ZhifuDilog.ExitCallback() {
                        @Override
                        public void exitApp(String pay_type) {
                            // The value "2" for where marks the whole batch, so a successful reply
                            // clears every row.
                            batchaddOrder(gson.toJson(arrayList), pay_type, "2");
                        }

                        @Override
                        public void rechongxin(String rechongxin) {

                        }
                    });
                    payDialog.show();

                } else {
                    toastShort("请添加订单！");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus to the scroll view on every resume, so no row field holds focus when the
        // screen comes back.
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from AddressActivity. address and detailed_address are joined with no separator,
        // and lat and lng must parse as doubles.
        if (resultCode == RESULT_OK && requestCode == 17) {

            arrayList.get(posi).put("address", data.getStringExtra("address"));
            arrayList.get(posi).put("detailed_address", data.getStringExtra("detailed_address"));
            arrayList.get(posi).put("receipt_address", data.getStringExtra("address") + data.getStringExtra("detailed_address"));//选择后拼接数据
            arrayList.get(posi).put("receipt_position", data.getStringExtra("lng") + "," + data.getStringExtra("lat"));//选择后
            // Delivery time and price both come from the distance between the saved sender
            // position and the returned point.
            arrayList.get(posi).put("give_time", getDeliveryTime(getDistance(Double.valueOf(data.getStringExtra("lat")), Double.valueOf(data.getStringExtra("lng")))));
            // The price is the distance freight plus the time-of-day surcharge from onTimePeriod,
            // stored as a two-decimal string.
            arrayList.get(posi).put("pay_price", onTimePeriod(Double.valueOf(getOrderFreight(getDistance(Double.valueOf(data.getStringExtra("lat")), Double.valueOf(data.getStringExtra("lng")))))));
            adapter.notifyDataSetChanged();
        }
        if (resultCode == RESULT_OK && requestCode == 18) {

            // Result from the POI search. Its "name" extra fills the address, where the other
            // result uses "address".
            arrayList.get(weizhi).put("address", data.getStringExtra("name"));
            arrayList.get(weizhi).put("detailed_address", data.getStringExtra("detailed_address"));
            arrayList.get(weizhi).put("receipt_address", data.getStringExtra("name") + data.getStringExtra("detailed_address"));//选择后拼接数据
            arrayList.get(weizhi).put("receipt_position", data.getStringExtra("lng") + "," + data.getStringExtra("lat"));//选择后
            arrayList.get(weizhi).put("give_time", getDeliveryTime(getDistance(Double.valueOf(data.getStringExtra("lat")), Double.valueOf(data.getStringExtra("lng")))));
            arrayList.get(weizhi).put("pay_price", onTimePeriod(Double.valueOf(getOrderFreight(getDistance(Double.valueOf(data.getStringExtra("lat")), Double.valueOf(data.getStringExtra("lng")))))));
            adapter.notifyDataSetChanged();
        }
    }

    private void getPriceList() {

        String url = AppContext.Interface + "Common/getCategory";
        Map<String, String> params = new HashMap<String, String>();
        // Sends the saved token and category type "2"; the token is removed from the copy that is
        // logged.
        params.put("token", PreferenceUtil.getStringValue(EstablishActivity.this, "token"));
        params.put("type", "2");
        // 日志中不输出token
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        AppContext.LogInfo("map", logParams + "");
        aq.progress("正在提交...").ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A null reply shows nothing and leaves base_price unchanged.
                super.callback(url, object, status);
                AppContext.LogInfo("获取分类", object + "");
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        JSONObject data = object.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("system");
                        // The fare is the val of the second element in data.system, parsed as a
                        // double.
                        base_price = Double.valueOf(jsonArray.optJSONObject(1).optString("val"));
                    } else {
                        toastShort(object.optString("msg"));
                    }
                }

            }
        });

    }

    /**
     * list is the rows as JSON. pay_type is "1" for Alipay, "2" for WeChat and "3" for balance.
     * where is "1" for one row and "2" for the whole batch.
     */
    private void batchaddOrder(String list, final String pay_type, final String where) {

        String url = AppContext.Interface + "Order/batchaddOrder";
        Map<String, Object> params = new HashMap<>();
        params.put("token", getSaveData("token"));
        params.put("arrinfo", list);
        params.put("pay_type", pay_type);
        // 日志中不输出token
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        AppContext.LogInfo("提交数据", logParams + "");
        aq.progress("正在发布...").ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                AppContext.LogInfo("批量发布订单", json + "");
                if (json != null) {
                    if ("1".equals(json.optString("code"))) {
                        JSONObject jo = json.optJSONObject("data");
                        // Rows are removed only after the server accepts the order, and before
                        // payment starts.
                        if ("2".equals(where)) {
                            adapter.removeAllItem();
                            adapter.notifyDataSetChanged();
                        } else {
                            arrayList.remove(fadan);
                            adapter.notifyDataSetChanged();
                        }
                        if ("1".equals(pay_type)) {

                            // The order number and amount used for payment come from the server
                            // reply, not from local totals.
                            ZFBpay(jo.optString("order_number"), jo.optString("pay_price"));//支付宝
                        } else if ("2".equals(pay_type)) {
                            WeChat_PAOTUI(jo.optString("order_number"), jo.optString("pay_price"), "2");//微信
                        } else if ("3".equals(pay_type)) {
                            // Saves pay_price under "money" before paying, because the success
                            // handler of batchmoneyPay reads it back into the next screen's
                            // intent.
                            PreferenceUtil.setStringValue(EstablishActivity.this, "money", jo.optString("pay_price"));
                            batchmoneyPay(jo.optString("order_number"));//余额

                        }
                    } else {
                        toastShort(json.optString("msg"));
                    }
                } else {
                    toastShort("服务器异常！");
                }

            }
        });

    }

    //两点间距离(公里)
    private double getDistance(double lat, double lng) {
        // The start point is the sender position in saved preferences; both values must be numeric
        // strings, or Double.valueOf throws.
        LatLng start = new LatLng(Double.valueOf(getSaveData("lat")), Double.valueOf(getSaveData("lon")));

        LatLng end = new LatLng(lat, lng);//终点
        //lat1, lon1 表示A点经纬度，lat2，lon2 表示 B点经纬度
        double lat1 = (Math.PI / 180) * start.latitude;//起点
        double lat2 = (Math.PI / 180) * end.latitude;//终点
        double lon1 = (Math.PI / 180) * start.longitude;//起点
        double lon2 = (Math.PI / 180) * end.longitude;//终点

        //地球半径，公里
        double R = 6371;
        //两地距离，公里
        double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;
        AppContext.LogInfo("距离", String.format("%.2f", d));
        return d;


    }


    //送达时间
    private String getDeliveryTime(double d) {
        double t = 0;
        // Up to 5 km takes 60 minutes; beyond that, 30 more minutes per 5 km. For d = 15: 60 +
        // (10/5)·30 = 120, returned as "120.00".
        if (d > 0 && d <= 5) {
            t = 60;
        } else {
            t = 60 + ((d - 5) / 5) * 30;
        }
        AppContext.LogInfo("送达时间", String.format("%.2f", t));
        return String.format("%.2f", t);
    }


    //计算运费
    private String getOrderFreight(double distance) {
        Log.e("距离", distance + "");
        double price = 0;
        if ("食品小吃".equals(getSaveData("pinlei")) || "便利店".equals(getSaveData("pinlei")) || "饮料".equals(getSaveData("pinlei")) || "水果生鲜".equals(getSaveData("pinlei"))) {
            {
                // The stepped tariff works on whole kilometres rounded up. d = 2.3 → ceil 3 → base
                // + 2. d = 4.2 → ceil 5 → base + 2 + 4. d = 7.1 → ceil 8 → base + 6 + 9.
                if (Math.ceil(distance) >= 1 && Math.ceil(distance) <= 3) {
                    price = base_price + ((Math.ceil(distance) - 1) * 1);
                } else if (Math.ceil(distance) > 3 && Math.ceil(distance) <= 5) {
                    price = base_price + 2 + ((Math.ceil(distance) - 3) * 2);
                } else if (Math.ceil(distance) > 5) {
                    price = base_price + 2 + 4 + ((Math.ceil(distance) - 5) * 3);
                } else if (distance > 0 && distance < 1) {
                    price = base_price;
                }


            }

        } else {
            // Other categories charge a flat base fare up to 2 km, then 3 per extra kilometre
            // without rounding. d = 3.5 → base + 4.5.
            if (distance > 0 && distance <= 2) {
                price = base_price;//不超过2公里

            } else {//大于2公里

                price = base_price + ((distance - 2) * 3);
            }
        }
        AppContext.LogInfo("运费", String.format("%.2f", price));
        return String.format("%.2f", price);
    }

    //价格
    private String getTotal(ArrayList<HashMap<String, Object>> arrayList) {
        double titleTotalPrice = 0.0;
        for (int i = 0; i < arrayList.size(); i++) {
            // Each pay_price string is parsed and added. "12.50" and "9.00" give "21.50".
            titleTotalPrice += Double.valueOf((String) arrayList.get(i).get("pay_price"));
            AppContext.LogInfo("pay_price", (String) arrayList.get(i).get("pay_price"));
        }
        return String.format("%.2f", titleTotalPrice);
    }

    //计算时间段
    private String onTimePeriod(double price) {
        SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
        // The clock is read in GMT+08 whatever the device time zone is.
        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dt = dff.format(new Date());
        int sth = 22;
        int stm = 0;

        int eth = 23;
        int etm = 59;
        int sth_2 = 0;
        int stm_2 = 0;

        int eth_2 = 7;
        int etm_2 = 0;
        double price_new = price;
        String[] dds = dt.split(":");
        int dhs = Integer.parseInt(dds[0]);//小时
        int dms = Integer.parseInt(dds[1]);//分钟
        // From 22:00 to 23:59 the price goes up by 8. For example, 22:15 has hour 22 and minute ≥
        // 0, so 8 is added.
        if (dhs >= sth && dhs <= eth) {
            if (dhs == sth && dms >= stm) {
                price_new += 8;
            } else if (dhs == eth && dms <= etm) {
                price_new += 8;
            }
        } else if (dhs >= sth_2 && dhs <= eth_2) {
            if (dhs == sth_2 && dms >= stm_2) {
                price_new += 15;
            } else if (dhs == eth_2 && dms <= etm_2) {
                price_new += 15;
            } else if (dhs > sth_2 && dhs < eth_2) {
                price_new += 15;
            }
        }
        AppContext.LogInfo("运费+时间段", String.format("%.2f", price_new));
        return String.format("%.2f", price_new);
    }

    private void batchmoneyPay(final String order_num) {
        String url = AppContext.Interface + "Order/batchmoneyPay";
        Map<String, Object> params = new HashMap<>();
        params.put("order_number", order_num);
        params.put("token", getSaveData("token"));

        // 日志中不输出token
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        AppContext.LogInfo("提交数据", logParams + "");
        aq.progress("正在支付...").ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                AppContext.LogInfo("批量余额支付", json + "");
                if (json != null) {
                    if ("1".equals(json.optString("code"))) {
                        // On success, opens PublishActivity2 with the order number, the saved
                        // sender position, phone and address, and the amount saved in
                        // batchaddOrder.
                        Intent intent = new Intent(EstablishActivity.this, PublishActivity2.class);
                        intent.putExtra("order_number", order_num);
                        intent.putExtra("shoulat", PreferenceUtil.getStringValue(EstablishActivity.this, "lat"));
                        intent.putExtra("shoulng", PreferenceUtil.getStringValue(EstablishActivity.this, "lon"));
                        intent.putExtra("money", PreferenceUtil.getStringValue(EstablishActivity.this, "money"));
                        intent.putExtra("phone", PreferenceUtil.getStringValue(EstablishActivity.this, "phone"));
                        intent.putExtra("address", PreferenceUtil.getStringValue(EstablishActivity.this, "address"));
                        startActivity(intent);

                        // Closes the screen only when no rows are left, so paying one row of
                        // several keeps the rest here.
                        if (arrayList.size() <= 0) {
                            finish();
                        }
                        toastShort(json.optString("msg"));
                    } else {
                        toastShort(json.optString("msg"));
                    }
                } else {
                    toastShort("服务器异常！");
                }

            }
        });

    }

    private void WeChat_PAOTUI(String order_number, String pay_price, String pay_type) {
        String url = AppContext.Interface + "Thirdparty/WeChat_PAOTUI";
        Map<String, Object> params = new HashMap<>();
        // Sends no token; the pay_type argument is passed on as given, and batchaddOrder passes
        // "2".
        params.put("order_number", order_number);
        params.put("pay_price", pay_price);

        params.put("pay_type", pay_type);
        aq.progress("正在支付...").ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                AppContext.LogInfo("微信支付", json + "");
                if (json != null) {
                    if ("1".equals(json.optString("code"))) {
                        // The order number, amount and status flags are saved to preferences
                        // before the payment request goes out to WeChat.
                        PreferenceUtil.setStringValue(EstablishActivity.this, "order_number", order_number);
                        PreferenceUtil.setStringValue(EstablishActivity.this, "money", pay_price);
                        PreferenceUtil.setStringValue(EstablishActivity.this, "con_wx", "3");
                        PreferenceUtil.setStringValue(EstablishActivity.this, "where", "1");
                        PreferenceUtil.setStringValue(EstablishActivity.this, "this", "2");
                        // "fabu" is set to "1" only while rows are still waiting in this screen.
                        if (arrayList.size() > 0) {
                            PreferenceUtil.setStringValue(EstablishActivity.this, "fabu", "1");
                        }

                        JSONObject jo = json.optJSONObject("data");
                        sendPayReq(jo);// 微信支付
                    } else {
                        toastShort(json.optString("msg"));
                    }
                } else {
                    toastShort("服务器异常！");
                }

            }
        });

    }

    private void ZFBpay(final String order_number, String pay_price) {
        // Calls the AppContext.AliPay endpoint rather than the Interface base URL, and sends no
        // token.
        String url = AppContext.AliPay;
        Map<String, Object> params = new HashMap<>();
        params.put("order_number", order_number);
        params.put("pay_price", pay_price);

        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                AppContext.LogInfo("支付宝支付", json + "");
                if (json != null) {
                    if (!"1".equals(json.optString("code"))) {
                        new AliPay(EstablishActivity.this, json.optString("data"));
                        PreferenceUtil.setStringValue(EstablishActivity.this, "alipay", "3");
                        PreferenceUtil.setStringValue(EstablishActivity.this, "order_number", order_number);
                        PreferenceUtil.setStringValue(EstablishActivity.this, "money", pay_price);
                        if (arrayList.size() > 0) {
                            PreferenceUtil.setStringValue(EstablishActivity.this, "fabu", "1");
                        }
                    }

                } else {
                    toastShort("服务器异常！");
                }

            }
        });

    }

    private void sendPayReq(JSONObject jo) {
        // Builds a WeChat PayReq from the server's signed fields and hands it to the WeChat app
        // through the SDK's sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(EstablishActivity.this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = jo.optString("appid");//微信分配的公众账号ID
        req.partnerId = jo.optString("partnerid");//微信支付分配的商户号
        req.prepayId = jo.optString("prepayid");//微信返回的支付交易会话ID
        req.packageValue = jo.optString("package");
        req.nonceStr = jo.optString("noncestr");//随机字符串
        req.timeStamp = jo.optString("timestamp");//时间戳
        req.sign = jo.optString("sign");//签名
        api.sendReq(req);


    }


    @Override
    public int getLayout() {
        return R.layout.activity_establish;
    }
}
