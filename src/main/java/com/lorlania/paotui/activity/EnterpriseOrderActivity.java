/*
 * Shows an enterprise user's orders in a pull-to-refresh list with status tabs, a side drawer of
 * account links, and the payment flows that can start from an order row. initUI binds the views,
 * wires OrderAdapter's row-button callbacks, and fires the poster, profile, order-list and
 * version-update requests, while two location sources fill lat, lng and city and save rounded
 * coordinates to preferences. Every list load goes through myOrder, which reads the shared fields
 * page and state and refills arrayList, the list handed to the adapter. Re-placing or paying for
 * an order chains server calls: get a price or create a payment order, then hand off to Alipay,
 * WeChat Pay or a server payment call, and finally reload page 1 or open another screen. onResume
 * resets to the all-orders tab and reloads each time the screen comes back.
 */
package com.lorlania.paotui.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.OrderAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyGDSBaseActivity;
import com.lorlania.paotui.dialog.Alert_Dialog;
import com.lorlania.paotui.dialog.FuDialog;
import com.lorlania.paotui.dialog.HaibaoDialog;
import com.lorlania.paotui.dialog.PhoneDilog;
import com.lorlania.paotui.dialog.ZhifuDilog;
import com.lorlania.paotui.until.Banben;
import com.lorlania.paotui.until.ImageUtil;
import com.lorlania.paotui.until.LocationFace;
import com.lorlania.paotui.until.LocationFaceUtil;
import com.lorlania.paotui.until.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * initUI, regUIEvent, updateUI and getLayout override MyGDSBaseActivity; aq, viewId, toastShort,
 * setSaveData, setMessageForProgessDialogAdd and goActivity, used throughout, are not declared
 * here and so come from that base class.
 */
public class EnterpriseOrderActivity extends MyGDSBaseActivity {

    private View view1;
    private TextView tv_youhui;
    private LinearLayout layout03;
    private Button btn_denglu;
    private PullToRefreshListView mylist;
    private DrawerLayout drawer_layout2;
    private View view2;
    private View view3;
    private RadioButton rd_all;
    private RadioGroup rg_all;
    /**
     * Built over arrayList; every reply handler mutates arrayList in place and then calls
     * notifyDataSetChanged on this adapter, so the list field is never reassigned.
     */
    private OrderAdapter adapter;
    private TextView tv_money;
    private View view5;
    private View view6;
    private TextView tv_name;
    private LinearLayout ll_home;
    private CircleImageView img_touxiang;
    /**
     * phone, name and money are filled by getUserInfo and read later by the buy, send and balance
     * click listeners it attaches, so they hold null until that reply succeeds.
     */
    private String phone;
    private String name;
    private String money;
    private HaibaoDialog haibaoDialog;
    /**
     * Passed to KefuActivity; stays "" when the drawer's support entry is tapped before
     * getUserInfo has answered.
     */
    private String phoneNumber = "";
    /**
     * Server-side status filter sent by myOrder; each tab sets it: "" for all, "123", "4" or "-1".
     * onResume puts it back to "".
     */
    private String state = "";
    /**
     * One HashMap per order row, keyed by the JSON field names copied in myOrder; values come from
     * optString, so a field missing in the reply is stored as "" and never null.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * 1-based page sent to the server. Pull-up adds one; tab switches, pull-down, successful
     * payments, returns from child screens and onResume reset it to 1, which also tells myOrder to
     * replace rather than append.
     */
    private int page = 1;
    /**
     * lat and lng hold "" until the LocationFace callback in initUI runs; myOrder sends whatever
     * they hold at call time, including "".
     */
    private String lat = "";
    private String lng = "";
    private FuDialog fudialog;
    private ZhifuDilog zhifudialog;
    /**
     * Filled by the same location callback; btn_denglu passes it to EstablishActivity2, so it is
     * "" before the first fix.
     */
    private String city = "";
    /**
     * Price fetched by getmoney for a re-placed order; it is the amount shown in ZhifuDilog.
     */
    private String newmoney = "";
    private Double pay_price_s;
    /**
     * Row index of the order last sent to RedistributeActivity for cancelling.
     */
    private int quxiao;
    /**
     * Created only when VersionUpdate gets a reply with code "1".
     */
    private Banben mUpdateManager;
    private PhoneDilog mDilog;
    /**
     * Set in initUI so other classes can reach the live screen through getInstance; it holds
     * whichever instance ran initUI last.
     */
    private static EnterpriseOrderActivity instance;

    public static EnterpriseOrderActivity getInstance() {
        return instance;
    }

    public static void setInstance(EnterpriseOrderActivity instance) {
        EnterpriseOrderActivity.instance = instance;
    }

    private View view4;

    /**
     * Empty body, so any Message the base class routes here is ignored.
     */
    @Override
    public void updateUI(Message msg) {

    }

    /**
     * Last fix from any of the three location listeners in this class; whichever reports last
     * overwrites it.
     */
    BDLocation bdLocation;
    
    /**
     * Order matters here: findId must bind the views before the list mode, adapter and requests
     * below touch mylist, and the adapter must be set before myOrder's reply calls
     * notifyDataSetChanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void initUI() {
        setInstance(this);

        // isNotificationEnabled also returns false when its reflection fails, so the reminder
        // shows in that case too; the negative button just dismisses.
        if (!isNotificationEnabled(EnterpriseOrderActivity.this)){
            new Alert_Dialog(EnterpriseOrderActivity.this)
                    .builder()
                    .setCancelable(true)
                    .setTitle("提醒")
                    .setMsg("推送通知未允许！请手动允许通知提醒！")
                    .setPositiveButton("确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens this app's system details page where the user can
                                    // switch notifications on.
                                    toSetting();
                                }
                            })
                    .setNegativeButton("取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
        }

        // Asks only for fine location with request code 1; showContacts below requests a wider set
        // with its own code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        setMyTitle("我的订单");

        // Shows the left icon that opens the drawer, and labels the enterprise entry; both
        // handlers are attached in regUIEvent.
        aq.id(R.id.img_left).visibility(View.VISIBLE);
        aq.id(R.id.tv_qiyeban).text("我是企业版");

        findId();
        // This local shadows the static field of the same name. Its callback stores the fix as
        // strings, e.g. latitude 31.2304 becomes "31.2304", and that is what myOrder later sends.
        LocationFaceUtil instance = LocationFaceUtil.getInstance();
        instance.init(this, new LocationFace() {

            @Override
            public void locationResult(BDLocation location) {
                bdLocation = location;
                lat = String.valueOf(bdLocation.getLatitude());//纬度
                lng = String.valueOf(bdLocation.getLongitude());
                city = bdLocation.getCity();
            }
        });

        // BOTH enables pull-down (reload page 1) and pull-up (load next page); the handlers are in
        // regUIEvent.
        mylist.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter reports taps through two callbacks: ordrt with the row position and the
        // button's label text, which the branches compare literally, and details with the row
        // position and a code string.
        adapter = new OrderAdapter(this, arrayList, new OrderAdapter.Callback() {
            @Override
            public void ordrt(final int position, String name) {
                if ("付商品金额".equals(name)) {
                    // goods_price must parse as a number: "0.00" leads to the toast below and
                    // "12.5" opens the payment chooser, while an empty string makes Double.valueOf
                    // throw NumberFormatException.
                    if (0.0 < Double.valueOf(arrayList.get(position).get("goods_price"))) {
                        // FuDialog offers two ways to pay the goods amount: refreshActivity goes
                        // straight to addPayGoodsOrder with pay type "4", OnlineActivity opens
                        // ZhifuDilog to pick an online type.
                        fudialog = new FuDialog(EnterpriseOrderActivity.this, new FuDialog.MyListener() {

                            @Override
                            public void refreshActivity() {
                                // The row's id is passed twice, as order_id and as id; both reach
                                // EvaluateActivity after the payment succeeds.
                                addPayGoodsOrder(arrayList.get(position).get("id"), arrayList.get(position).get("goods_price"), arrayList.get(position).get("get_uid"), arrayList.get(position).get("id"), "4");
                            }

                            @Override
                            public void OnlineActivity() {

                                // ZhifuDilog shows goods_price and returns the chosen pay type
                                // string through exitApp, which addPayGoodsOrder dispatches on:
                                // "1" Alipay, "2" WeChat, "3" payGoodsOrder.
                                zhifudialog = new ZhifuDilog(arrayList.get(position).get("goods_price"), EnterpriseOrderActivity.this, new ZhifuDilog.ExitCallback() {
                                    @Override
                                    public void exitApp(String pay_type) {

                                        addPayGoodsOrder(arrayList.get(position).get("id"), arrayList.get(position).get("goods_price"), arrayList.get(position).get("get_uid"), arrayList.get(position).get("id"), pay_type);
                                    }

                                    @Override
                                    public void rechongxin(String rechongxin) {

                                    }
                                });
                                zhifudialog.show();

                            }
                        });

                        // Shows the chooser anchored to the bottom of the screen.
                        fudialog.show(Gravity.BOTTOM);

                    } else {
                        toastShort("跑男尚未上传该商品价格!");
                    }

                } else if ("重新发布".equals(name)) {
                    // An empty zls makes getmoney's payment callback call cancelOrder, the
                    // re-publish path.
                    getmoney(position, arrayList.get(position).get("id"), "");//重新获取金额

                } else if ("再来一单".equals(name)) {
                    // zls "1" makes getmoney's payment callback call zlorders, the repeat-order
                    // path.
                    getmoney(position, arrayList.get(position).get("id"), "1");//重新获取金额

                } else if ("取消订单".equals(name)) {
                    quxiao = position;
                    // Started for a result with code 111; onActivityResult reloads page 1 only
                    // when this screen answers with 273.
                    Intent intent = new Intent(EnterpriseOrderActivity.this, RedistributeActivity.class);
                    intent.putExtra("id", arrayList.get(position).get("id"));
                    intent.putExtra("state", arrayList.get(position).get("state"));
                    startActivityForResult(intent, 111);
                } else if ("去评价".equals(name)) {
                    // Started with code 222; onActivityResult reloads page 1 only on result 546.
                    Intent intent = new Intent(EnterpriseOrderActivity.this, EvaluateActivity.class);
                    intent.putExtra("get_uid", arrayList.get(position).get("get_uid"));
                    intent.putExtra("order_id", arrayList.get(position).get("id"));
                    startActivityForResult(intent, 222);
                }
            }

            @Override
            public void details(int position, String str) {
                // Code "4" opens EvaluateActivity with no extras; any other code opens the order
                // detail screen with the row's fields.
                if ("4".equals(str)) {
                    Intent intent = new Intent(EnterpriseOrderActivity.this, EvaluateActivity.class);
                    startActivity(intent);
                } else {//查看详情
                    //订单详情
                    Intent intent = new Intent(EnterpriseOrderActivity.this, NeworderdeailActivity.class);
                    // Every value is read from the row map, so each is a string and "" where the
                    // order JSON lacked the field.
                    intent.putExtra("order_number", arrayList.get(position).get("order_number"));
                    intent.putExtra("time", arrayList.get(position).get("time"));
                    intent.putExtra("send_address", arrayList.get(position).get("send_address"));
                    intent.putExtra("send_floor", arrayList.get(position).get("send_floor"));
                    intent.putExtra("receipt_address", arrayList.get(position).get("receipt_address"));
                    intent.putExtra("receipt_floor", arrayList.get(position).get("receipt_floor"));
                    intent.putExtra("send_phone", arrayList.get(position).get("send_phone"));
                    intent.putExtra("receipt_phone", arrayList.get(position).get("receipt_phone"));
                    intent.putExtra("price", arrayList.get(position).get("price"));
                    intent.putExtra("remarks", arrayList.get(position).get("remarks"));
                    intent.putExtra("id", arrayList.get(position).get("id"));
                    intent.putExtra("pay_price", arrayList.get(position).get("pay_price"));

                    // Sends the same pay_price value a second time under the key "money".
                    intent.putExtra("money", arrayList.get(position).get("pay_price"));
                    intent.putExtra("order_img", arrayList.get(position).get("order_img"));
                    intent.putExtra("goods_price", arrayList.get(position).get("goods_price"));
                    intent.putExtra("get_uid_phone", arrayList.get(position).get("get_uid_phone"));
                    intent.putExtra("state", arrayList.get(position).get("state"));
                    intent.putExtra("ordertime", arrayList.get(position).get("ordertime"));
                    // istypes "1" marks entry from this list; moneyPay opens the same detail
                    // screen with "2" and far fewer extras.
                    intent.putExtra("istypes", "1");
                    startActivity(intent);
                }
            }
        });
        // The four calls below each start an asynchronous request; their replies can arrive in any
        // order, and each callback touches only its own views and fields.
        mylist.setAdapter(adapter);
        getpicadv();//海报
        getUserInfo();//初始化用户数据
        showContacts();
        // First load runs immediately, so lat and lng are "" unless the location callback has
        // already fired.
        myOrder(lng, lat);
        VersionUpdate();//检测版本更新
        //开始定位
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(mMyLocationListenner);    //注册监听函数
        InitLocation();

    }

    /**
     * Asks the server for poster "3" with the user's token; on code "1" it builds a HaibaoDialog
     * from the reply's img and url, shows it, and keeps it so img_right can show it again.
     */
    private void getpicadv() {

        String url = AppContext.Interface + "Member/getpicav";
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(EnterpriseOrderActivity.this,"token"));
        map.put("id","3");

        aq.progress(setMessageForProgessDialogAdd("加载中...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("adv", object + "");

                // A reply with code "1" must carry a data object, otherwise data.optString throws
                // NullPointerException; a null reply or other code shows nothing.
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        JSONObject data = object.optJSONObject("data");

                        haibaoDialog = new HaibaoDialog(EnterpriseOrderActivity.this, data.optString("img"),data.optString("url"));
                        haibaoDialog.show();
                    }
                }
            }
        });

    }

    /**
     * Null until initUI creates it with the application context.
     */
    public LocationClient mLocationClient = null;
    GeoCoder mSearch = null;
    /**
     * Created with the activity, so it already exists when initUI registers it.
     */
    public MyLocationListener mMyLocationListenner = new MyLocationListener();

    //定位
    private void InitLocation() {
        // Requests one high-accuracy fix in bd09ll coordinates with address and direction, using
        // GPS as well as network.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式
        option.setCoorType("bd09ll");//返回的定位结果坐标系
        int span = 0;
        option.setScanSpan(span);//仅定位一次
        option.setIsNeedAddress(true);//需要地址信息
        option.setNeedDeviceDirect(true);//需要设备方向结果
        option.setOpenGps(true);//使用gps
        // Options must be applied before start, since start uses whatever option set is current.
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Binds the views that regUIEvent, onResume and the request callbacks dereference; view3 and
     * view4 are not bound here.
     */
    private void findId() {
        rd_all = viewId(R.id.rd_all);
        drawer_layout2 = viewId(R.id.drawer_layout2);
        layout03 = viewId(R.id.layout03);
        ll_home = viewId(R.id.ll_home);
        img_touxiang = viewId(R.id.img_touxiang);
        tv_name = viewId(R.id.tv_name);
        tv_youhui = viewId(R.id.tv_youhui);
        tv_money = viewId(R.id.tv_money);
        rg_all = viewId(R.id.rg_all);
        view1 = viewId(R.id.view1);
        view2 = viewId(R.id.view2);

        view5 = viewId(R.id.view5);
        view6 = viewId(R.id.view6);

        mylist = viewId(R.id.mylist);
        btn_denglu = viewId(R.id.btn_denglu);
        // The top-right icon re-shows the poster; its click handler is in regUIEvent.
        aq.id(R.id.img_right).visibility(View.VISIBLE);//海报
    }

    /**
     * Sends type "1", edition_type "2" and the app's version name. If getVersionName throws,
     * edition_type is already in the map but editionhao is left out, and the request is still
     * sent.
     */
    private void VersionUpdate() {
        String url = AppContext.Interface + "Common/VersionUpdate";
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "1");
        try {
            params.put("edition_type", "2");
            params.put("editionhao", getVersionName());
            AppContext.LogInfo("getVersionName()getVersionName()getVersionName()", getVersionName() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On code "1" a new Banben receives the download url, the server message and the server's
        // version string; any other reply is ignored.
        aq.progress("正在提交...").ajax(url, params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object,
                                         AjaxStatus status) {
                        super.callback(url, object, status);
                        AppContext.LogInfo("版本更新", object + "");
                        if (object != null) {
                            if ("1".equals(object.optString("code"))) {
                                JSONObject data = object.optJSONObject("data");
                                mUpdateManager = new Banben(EnterpriseOrderActivity.this);

                                mUpdateManager.checkUpdateInfo(data.optString("url"), object.optString("msg"), data.optString("editionhao"), "");
                            }

                        }

                    }
                });
    }

    /**
     * 获取版本名
     *
     * @throws Exception
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // 当前应用的包名，flags 为 0
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // versionName as declared for this package; getPackageInfo throws NameNotFoundException if
        // the name is not installed, which VersionUpdate catches.
        return packInfo.versionName;
    }


    /**
     * Registers every listener on this screen; it depends on findId having bound rg_all,
     * btn_denglu, mylist and ll_home first.
     */
    @Override
    public void regUIEvent() {

        // Does nothing until getpicadv's reply has created the dialog.
        aq.id(R.id.img_right).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haibaoDialog != null) {
                    haibaoDialog.show();
                }

            }
        });

        // Each tab resets page to 1 so the reply replaces the rows, sets the state filter, moves
        // the orange underline to its own indicator and reloads. With "已完成" checked: state "4",
        // view5 orange, view1, view2 and view6 white.
        rg_all.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rd_all://全部
                        page = 1;
                        state = "";
                        view1.setBackgroundColor(getResources().getColor(R.color.orange));
                        view2.setBackgroundColor(getResources().getColor(R.color.white));

                        view5.setBackgroundColor(getResources().getColor(R.color.white));
                        view6.setBackgroundColor(getResources().getColor(R.color.white));

                        myOrder(lng, lat);

                        break;
                    case R.id.rd_jingxing://进行中
                        page = 1;
                        state = "123";

                        view1.setBackgroundColor(getResources().getColor(R.color.white));
                        view2.setBackgroundColor(getResources().getColor(R.color.orange));

                        view5.setBackgroundColor(getResources().getColor(R.color.white));
                        view6.setBackgroundColor(getResources().getColor(R.color.white));

                        myOrder(lng, lat);
                        break;
                    case R.id.rd_wanchen://已完成
                        page = 1;
                        state = "4";
                        view1.setBackgroundColor(getResources().getColor(R.color.white));
                        view2.setBackgroundColor(getResources().getColor(R.color.white));

                        view5.setBackgroundColor(getResources().getColor(R.color.orange));
                        view6.setBackgroundColor(getResources().getColor(R.color.white));
                        myOrder(lng, lat);
                        break;
                    case R.id.rd_quxiao://取消订单
                        page = 1;
                        state = "-1";
                        view1.setBackgroundColor(getResources().getColor(R.color.white));
                        view2.setBackgroundColor(getResources().getColor(R.color.white));

                        view5.setBackgroundColor(getResources().getColor(R.color.white));
                        view6.setBackgroundColor(getResources().getColor(R.color.orange));
                        myOrder(lng, lat);
                        break;
                }
            }
        });


        aq.id(R.id.img_left).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//打开侧边栏
                // layout03 must be a drawer child of drawer_layout2 for openDrawer to accept it.
                drawer_layout2.openDrawer(layout03);
            }
        });


        ll_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//会员中心
                // Member centre; the entries below each start one screen with no extras unless
                // noted.
                goActivity(MembershipActivity.class);
            }
        });

        aq.id(R.id.ll_youhuijuan).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//优惠券
                goActivity(CouponActivity.class);
            }
        });

        aq.id(R.id.tv_muolder).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//消息中心
                goActivity(XiaoxiActivity.class);
            }
        });

        aq.id(R.id.tv_newaction).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//最新活动
                goActivity(LatestActivity.class);
            }
        });

        aq.id(R.id.tv_coupouling).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//兑换券
                Intent intent = new Intent(EnterpriseOrderActivity.this, CouponlingActivity.class);
                // The coupon page gets the stored token appended as a raw query parameter of the
                // page URL.
                intent.putExtra("url", AppContext.Interface + "View/couppond?token=" + PreferenceUtil.getStringValue(EnterpriseOrderActivity.this, "token"));
                startActivity(intent);
            }
        });

        aq.id(R.id.tv_myaddress).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 我的地址
                Intent intent = new Intent(EnterpriseOrderActivity.this, NewmyaddressActivity.class);
                startActivity(intent);

            }
        });

        aq.id(R.id.tv_kefu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//跑腿客服
                Intent intent = new Intent(EnterpriseOrderActivity.this, KefuActivity.class);
                // Support screen receives the service phone from getUserInfo and the fixed
                // online-service page URL.
                intent.putExtra("phoneNumber", phoneNumber);
                intent.putExtra("url", AppContext.Interface + "View/OnlineService");

                startActivity(intent);
            }
        });

        aq.id(R.id.waimaizhadan).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterpriseOrderActivity.this, WaimaiIndexActivity.class);
                startActivity(intent);
            }
        });


        // Sets a handler on tv_coupouling again; a view holds one click listener, so this later
        // registration is the one that runs.
        aq.id(R.id.tv_coupouling).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//兑换券
                Intent intent = new Intent(EnterpriseOrderActivity.this, CouponlingActivity.class);
                intent.putExtra("url", AppContext.Interface + "View/couppond?token=" + PreferenceUtil.getStringValue(EnterpriseOrderActivity.this, "token"));
                startActivity(intent);
            }
        });
        aq.id(R.id.tv_set).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//设置
                goActivity(SetActivity.class);
            }
        });

        aq.id(R.id.tv_qiyeban).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(EnterpriseOrderActivity.this, EnterpriseActivity.class);
                startActivity(intent);//企业版

            }
        });

        // Create-order screen gets the located city, "" before the first fix.
        btn_denglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterpriseOrderActivity.this, EstablishActivity2.class);
                intent.putExtra("city", city);
                startActivity(intent);
            }
        });

        // Row taps do nothing; all row actions go through the adapter's button callbacks.
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                          @Override
                                          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                          }
                                      }
        );

        aq.id(R.id.tv_recommend_user).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //邀请好友
                goActivity(InviteFriendsActivity.class);

            }
        });


        aq.id(R.id.tv_recommend_run).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //邀请跑男
                goActivity(InviteRunManActivity.class);

            }
        });


        // Pull-down reloads from page 1; pull-up loads the next page and appends.
        mylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is emptied and the adapter told at once, so old rows vanish while the
                // request runs; offline, only a toast appears and nothing is cleared.
                if (NetUtil.CheckNetworkAvailable(EnterpriseOrderActivity.this)) {
                    if (arrayList != null) {//数据源
                        arrayList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    page = 1;
                    myOrder(lng, lat);
                } else {
                    Toast.makeText(EnterpriseOrderActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetUtil.CheckNetworkAvailable(EnterpriseOrderActivity.this)) {
                    if (NetUtil.CheckNetworkAvailable(EnterpriseOrderActivity.this)) {
                        // The page advances before the request: on page 2 a pull-up asks for page
                        // 3, and myOrder appends its rows because page is no longer 1.
                        page += 1;
                        myOrder(lng, lat);
                    } else {
                        Toast.makeText(EnterpriseOrderActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EnterpriseOrderActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    // 申请定位权限的请求码
    private static final int BAIDU_READ_PHONE_STATE = 100;


    /**
     * If any of coarse location, fine location or phone state is missing, it requests all three
     * with code 100 and stops. Otherwise it registers another LocationFace callback that writes
     * address, city and rounded coordinates to preferences; this branch never sets the lat or lng
     * fields.
     */
    public void showContacts() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义)

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, BAIDU_READ_PHONE_STATE);
        } else {
            LocationFaceUtil instance = LocationFaceUtil.getInstance();
            instance.init(this, new LocationFace() {

                @Override
                public void locationResult(BDLocation location) {
                    bdLocation = location;
                    // "%.2f" keeps two decimals, e.g. latitude 31.23456 is stored as "31.23" under
                    // PTlat.
                    Double biaolat = bdLocation.getLatitude();//纬度
                    Double biaolng = bdLocation.getLongitude();
                    PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "addstreet", bdLocation.getAddrStr());
                    PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "city", bdLocation.getCity());
                    PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "city", bdLocation.getCity());
                    // The city goes under both "city" and "selectcity".
                    PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "selectcity", bdLocation.getCity());
                    PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "PTlat", String.format("%.2f", biaolat));
                    PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "PTlng", String.format("%.2f", biaolng));

                }
            });
        }
    }

    /**
     * Fetches the current price for order id, shows it in ZhifuDilog, and once a pay type is
     * chosen saves the row's receipt details and calls zlorders (zls "1") or cancelOrder (anything
     * else).
     */
    private void getmoney(final int position, final String id, final String zls) {//获取重新下单的金额
        String url = AppContext.Interface + "Common/LookThePrice";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(EnterpriseOrderActivity.this,"token"));
        map.put("id", id);


        aq.progress(setMessageForProgessDialogAdd("加载中...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("重新获取金额", object + "");

                if (object != null) {
                    if ("1".equals(object.optString("code"))) {

                        JSONObject data = object.optJSONObject("data");
                        // The shown amount is the fresh pay_price, while order_money saved below
                        // is the row's old pay_price from the list.
                        newmoney = data.optString("pay_price");

                        zhifudialog = new ZhifuDilog(newmoney, EnterpriseOrderActivity.this, new ZhifuDilog.ExitCallback() {
                            @Override
                            public void exitApp(String pay_type) {

                                // These callbacks read arrayList by position when they run, not
                                // when the dialog opened, so the order must still sit at that
                                // index.
                                PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "order_address", arrayList.get(position).get("receipt_address"));
                                PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "order_phone", arrayList.get(position).get("receipt_phone"));
                                PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "order_shoulng", arrayList.get(position).get("receipt_lng"));
                                PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "order_shoulat", arrayList.get(position).get("receipt_lat"));
                                PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "order_money", arrayList.get(position).get("pay_price"));
                                if ("1".equals(zls)) {
                                    zlorders(arrayList.get(position).get("id"), pay_type);//再来一单
                                } else {
                                    cancelOrder(arrayList.get(position).get("id"), pay_type);//重新发布
                                }

                            }

                            @Override
                            public void rechongxin(String rechongxin) {

                            }
                        });
                        zhifudialog.show();


                    } else {
                        // A reply with any other code shows its message; a null reply shows
                        // nothing.
                        toastShort(object.optString("msg"));
                    }

                }

            }
        });


    }

    /**
     * Loads the profile into the drawer header and fields; the buy, send and balance handlers are
     * attached only inside a successful reply.
     */
    private void getUserInfo() {

        String url = AppContext.Interface + "Member/getUserInfo";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("获取用户资料", "" + object);
                Log.i("dev", "获取用户资料js++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        JSONObject data = object.optJSONObject("data");//获取data中的内容
                        // An empty photo URL keeps whatever image img_touxiang already shows.
                        if (!"".equals(data.optString("photo"))) {
                            ImageUtil.loadImageByURL(data.optString("photo"), img_touxiang, 100, 100, EnterpriseOrderActivity.this);
                        }

                        tv_name.setText(data.optString("nick"));
                        tv_money.setText(data.optString("money"));
                        tv_youhui.setText(data.optString("couponCount"));// 优惠券
                        phone = data.optString("phone");
                        name = data.optString("nick");
                        money = data.optString("money");
                        phoneNumber = data.optString("phoneNumber");
                        // The invite code is stored through the base class's setSaveData.
                        setSaveData("incode", data.optString("incode"));

                        // These three listeners capture phone, name and money from this reply;
                        // before it succeeds the buttons have no handlers from this class.
                        aq.id(R.id.tv_buy).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//帮我买
                                Intent intent = new Intent(EnterpriseOrderActivity.this, ReleaseOrderActivity.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("name", name);
                                startActivity(intent);
                            }
                        });

                        aq.id(R.id.tv_ride).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//帮我送
                                Intent intent = new Intent(EnterpriseOrderActivity.this, SendActivity.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("name", name);
                                startActivity(intent);
                            }
                        });

                        aq.id(R.id.ll_yuer).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(EnterpriseOrderActivity.this, AccountActivity.class);
                                intent.putExtra("money", money);
                                startActivity(intent);
                            }
                        });

                        // A successful reply must carry a "system" array with at least two
                        // objects; optJSONObject returns null for a missing index, and the chained
                        // optString would then throw.
                        JSONArray system = data.optJSONArray("system");
                        setSaveData("category_a", system.optJSONObject(0).optString("val"));
                        setSaveData("category_b", system.optJSONObject(1).optString("val"));
                    } else {
                        toastShort(object.optString("msg"));
                    }

                }
            }

        });
    }

    /**
     * Sends token, type "1", the given coordinates and the current state and page; on code "1" it
     * replaces (page 1) or extends arrayList, on "-2" it logs out, otherwise it shows the server
     * message.
     */
    private void myOrder(String lng, String lat) {

        String url = AppContext.Interface + "Member/myOrder";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        map.put("type", "1");
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("state", state);
        map.put("page", "" + page);
        aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("我的订单", object + "");
                Log.i("dev", "我的订单++: " + object);
                // Called before the reply is checked, so the pull spinner stops even on a null or
                // failed reply.
                mylist.onRefreshComplete();
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        JSONArray data = object.optJSONArray("data");
                        // A page-1 reply replaces the rows, so a tab switch or reload never shows
                        // stale or doubled rows. Later pages append to what is already there.
                        if (arrayList != null && page == 1) {
                            arrayList.clear();
                        }
                        // optString turns absent fields into "", so every row map has all these
                        // keys.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.optJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();

                            hashMap.put("order_number", o.optString("order_number"));
                            hashMap.put("send_address", o.optString("send_address"));
                            hashMap.put("receipt_address", o.optString("receipt_address"));
                            hashMap.put("receipt_floor", o.optString("receipt_floor"));
                            hashMap.put("receipt_phone", o.optString("receipt_phone"));
                            hashMap.put("send_floor", o.optString("send_floor"));
                            hashMap.put("send_name", o.optString("send_name"));
                            hashMap.put("send_phone", o.optString("send_phone"));

                            hashMap.put("receipt_lat", o.optString("receipt_lat"));
                            hashMap.put("receipt_lng", o.optString("receipt_lng"));
                            hashMap.put("time", o.optString("time"));
                            hashMap.put("type", o.optString("type"));
                            hashMap.put("price", o.optString("price"));
                            hashMap.put("remarks", o.optString("remarks"));
                            hashMap.put("id", o.optString("id"));
                            hashMap.put("state", o.optString("state"));
                            hashMap.put("isPayGoods", o.optString("isPayGoods"));
                            hashMap.put("get_uid", o.optString("get_uid"));
                            hashMap.put("goods_price", o.optString("goods_price"));
                            hashMap.put("pay_price", o.optString("pay_price"));
                            hashMap.put("order_img", o.optString("order_img"));
                            hashMap.put("get_uid_phone", o.optString("get_uid_phone"));
                            hashMap.put("goods_money", o.optString("goods_money"));
                            hashMap.put("ordertime", o.optString("ordertime"));
                            hashMap.put("receipt_code", o.optString("receipt_code"));
                            hashMap.put("ortype", o.optString("ortype"));
                            hashMap.put("state_txt", o.optString("state_txt"));

                            arrayList.add(hashMap);
                        }
                        adapter.notifyDataSetChanged();
                    } else if ("-2".equals(object.optString("code"))) {
                        setSaveData("token", "");
                        PreferenceUtil.setBooleanValue(EnterpriseOrderActivity.this, "isLogin", false);
                        Intent intent = new Intent(EnterpriseOrderActivity.this, LoginActivity.class);
                        intent.putExtra("login", "false");
                        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so
                        // back from login cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        toastShort(object.optString("msg"));
                    }

                }

            }

        });
    }

    /**
     * Creates the goods-payment order on the server, then dispatches on pay_type: "1" Alipay, "2"
     * WeChat, "3" payGoodsOrder, "4" PayCash; any other value only toasts.
     */
    private void addPayGoodsOrder(String order_id, String goods_price, String get_uid, final String id, final String pay_type) {//付商品金额下单

        String url = AppContext.Interface + "Order/addPayGoodsOrder";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        map.put("order_id", order_id);
        map.put("price", goods_price);
        map.put("get_uid", get_uid);
        map.put("pay_type", pay_type);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("支付商品金额下单", "" + object);
                Log.i("dev", "支付商品金额下单js++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {

                        JSONObject data = object.optJSONObject("data");

                        if ("1".equals(pay_type)) {
                            // The amount sent on is the reply's pay_price, not the goods_price
                            // this method posted.
                            aliPay(data.optString("order_number"), data.optString("pay_price"), order_id, get_uid, id);

                        } else if ("2".equals(pay_type)) {

                            weixinPay(data.optString("order_number"), data.optString("pay_price"), order_id, get_uid, id);

                        } else if ("3".equals(pay_type)) {

                            payGoodsOrder(data.optString("order_number"), order_id, get_uid, id);
                        } else if ("4".equals(pay_type)) {

                            PayCash(data.optString("order_number"), order_id, get_uid, id);
                        } else {
                            toastShort("请选支付方式");
                        }

                    } else {
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }

    /**
     * Settles the goods payment on the server by order_number; on success it reloads page 1 and
     * opens EvaluateActivity for the runner without waiting for that reload.
     */
    private void payGoodsOrder(String order_number, final String order_id, final String get_uid, final String id) {//支付商品金额

        String url = AppContext.Interface + "Order/payGoodsOrder";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        map.put("order_number", order_number);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("支付商品金额", "" + object);
                Log.i("dev", "支付商品金额js++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        toastShort(object.optString("msg"));

                        // arrayList is cleared without notifying the adapter; the myOrder reply
                        // that follows repopulates it and calls notifyDataSetChanged.
                        if (arrayList != null) {//数据源
                            arrayList.clear();
                        }
                        page = 1;
                        myOrder(lng, lat);
                        Intent intent = new Intent(EnterpriseOrderActivity.this, EvaluateActivity.class);
                        intent.putExtra("get_uid", get_uid);
                        intent.putExtra("id", id);
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                    } else {
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }

    /**
     * Cash settlement for the goods amount; the success path matches payGoodsOrder: reload page 1,
     * then open EvaluateActivity with get_uid, id and order_id.
     */
    private void PayCash(String order_number, final String order_id, final String get_uid, final String id) {//现金支付

        String url = AppContext.Interface + "Order/PayCash";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        map.put("order_number", order_number);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("现金支付", "" + object);
                Log.i("dev", "现金支付js++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        JSONObject data = object.optJSONObject("data");
                        toastShort(object.optString("msg"));

                        if (arrayList != null) {//数据源
                            arrayList.clear();
                        }
                        page = 1;
                        myOrder(lng, lat);
                        goActivity(new Intent(EnterpriseOrderActivity.this, EvaluateActivity.class)
                                .putExtra("get_uid", get_uid)
                                .putExtra("id", id)
                                .putExtra("order_id", order_id));

                    } else {
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }


    /**
     * Asks the server for WeChat Pay parameters for order_number and pay_price with pay_type "2";
     * no token is sent. On code "1" it sends a PayReq through the WeChat SDK and records in
     * preferences which flow started the payment.
     */
    private void weixinPay(String order_number, String pay_price, final String order_id, final String get_uid, final String id) {//微信支付

        String url = AppContext.Interface + "Thirdparty/WeChat_PAOTUI";
        HashMap<String, String> map = new HashMap<>();
        map.put("pay_type", "2");
        map.put("order_number", order_number);
        map.put("pay_price", pay_price);
        Log.i("dev", "微信支付++: " + map);
        AppContext.LogInfo("map", map + "");
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("微信支付", object + "");
                Log.i("dev", "微信支付js++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        JSONObject data = object.optJSONObject("data");

                        //声名IWAPI初始化
                        IWXAPI api = WXAPIFactory.createWXAPI(EnterpriseOrderActivity.this, "YOUR_WECHAT_APP_ID", true);
                        //将应用注册到微信
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        // IWXAPI 是第三方app和微信通信的openapi接口

                        PayReq req = new PayReq();

                        // All seven PayReq fields, sign included, are copied verbatim from the
                        // reply; the SDK needs them exactly as the server produced them.
                        req.appId = data.optString("appid");   //应用ID
                        req.partnerId = data.optString("partnerid");         //商户号
                        req.prepayId = data.optString("prepayid");         //预支付订单
                        req.packageValue = data.optString("package");     //扩展字段

                        req.nonceStr = data.optString("noncestr");
                        req.timeStamp = data.optString("timestamp");
                        req.sign = data.optString("sign");
                        api.sendReq(req);

                        // cancelOrder and zlorders pass "" for order_id, so an empty value marks a
                        // re-placed order; a non-empty one marks a goods payment and saves the ids
                        // needed afterwards.
                        if ("".equals(order_id)) {//发单
                            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "order_number", order_number);
                            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "con_wx", "6");
                            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "where", "1");
                            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "this", "1");
                        } else {
                            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "con_wx", "2");
                            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "order_id", order_id);
                            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "get_uid", get_uid);
                            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "id", id);
                        }
                    } else {
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }

    /**
     * Posts order_number and pay_price to AppContext.AliPay. Any non-null reply is acted on
     * without checking its code: its message is toasted and its data string handed to AliPay.
     */
    private void aliPay(String order_number, String pay_price, final String order_id, final String get_uid, final String id) {//支付宝支付

        String url = AppContext.AliPay;
        HashMap<String, String> map = new HashMap<>();
        map.put("order_number", order_number);
        map.put("pay_price", pay_price);
        Log.i("dev", "支付宝支付++: " + map);
        AppContext.LogInfo("map", map + "");
        aq.progress("正在支付...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("支付宝支付", object + "");
                Log.i("dev", "支付宝支付js++: " + object);
                if (object != null) {
                    toastShort(object.optString("msg"));

                    new AliPay(EnterpriseOrderActivity.this, object.optString("data"));

                    // A non-empty order_id comes from addPayGoodsOrder, the goods-amount path;
                    // empty means the re-placed order path.
                    if (!"".equals(order_id)) {//付商品金额入口
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "alipay", "2");
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "order_id", order_id);
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "get_uid", get_uid);
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "id", id);
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "fabu", "1");
                    } else {//发单
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "order_number", order_number);
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "fabu", "1");
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "alipay", "7");
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "paly", "1");
                        PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "where", "1");
                    }
                }
            }
        });
    }

    /**
     * Re-publishes order id with state "1" and the chosen pay_type; on success the reply's new
     * order_number and pay_price go to aliPay ("1") or weixinPay ("2") with empty ids, or to
     * moneyPay ("3"). Other pay types do nothing.
     */
    private void cancelOrder(String id, final String pay_type) {//重新发布

        String url = AppContext.Interface + "Order/cancelOrder";
        final HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        map.put("id", id);
        map.put("state", "1");
        map.put("pay_type", pay_type);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("重新发布下单", "" + object);
                Log.i("dev", "重新发布下单js++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        JSONObject data = object.optJSONObject("data");

                        if ("1".equals(pay_type)) {
                            aliPay(data.optString("order_number"), data.optString("pay_price"), "", "", "");

                        } else if ("2".equals(pay_type)) {

                            weixinPay(data.optString("order_number"), data.optString("pay_price"), "", "", "");

                        } else if ("3".equals(pay_type)) {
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
     * Same request and dispatch as cancelOrder, sent to the Order/zlorders endpoint to place the
     * order again.
     */
    private void zlorders(String id, final String pay_type) {//再来一单
        String url = AppContext.Interface + "Order/zlorders";
        final HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        map.put("id", id);
        map.put("state", "1");
        map.put("pay_type", pay_type);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("再来一单", "" + object);
                Log.i("dev", "再来一单++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        JSONObject data = object.optJSONObject("data");

                        if ("1".equals(pay_type)) {
                            aliPay(data.optString("order_number"), data.optString("pay_price"), "", "", "");

                        } else if ("2".equals(pay_type)) {
                            weixinPay(data.optString("order_number"), data.optString("pay_price"), "", "", "");
                        } else if ("3".equals(pay_type)) {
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
     * Settles a re-placed order on the server by order_number, then opens its detail screen.
     */
    private void moneyPay(String order_number) {//余额支付

        String url = AppContext.Interface + "Order/moneyPay";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        map.put("order_number", order_number);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("重新发布订单", object + "");
                Log.i("dev", "重新发布订单js++: " + object);
                if (object != null) {
                    if ("1".equals(object.optString("code"))) {
                        toastShort(object.optString("msg"));

                        // The list is cleared, and the adapter told, but no reload is requested
                        // here. The refresh happens when onResume runs on return from the detail
                        // screen.
                        if (arrayList != null) {
                            arrayList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // The detail screen here gets only the order number, an empty runner phone
                        // and istypes "2", unlike the full extras sent from the list.
                        Intent intent = new Intent(EnterpriseOrderActivity.this, NeworderdeailActivity.class);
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
     * Dials only when CALL_PHONE is already granted; otherwise nothing happens and no permission
     * is requested.
     */
    private void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // 有拨号权限时才拨打
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches reload page 1, only for the exact request and result pairs: 111 with 273
        // from the cancel screen, 222 with 546 from the evaluation screen.
        if (requestCode == 111 && resultCode == 273) {
            if (arrayList != null) {//数据源
                arrayList.clear();
            }
            page = 1;
            myOrder(lng, lat);
        }
        if (requestCode == 222 && resultCode == 546) {
            if (arrayList != null) {//数据源
                arrayList.clear();
            }
            page = 1;
            myOrder(lng, lat);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_enterprise_order;
    }

    /**
     * 按当前时间段给运费加价
     */
    private String onTimePeriod(double price) {

        // "HH" is the 24-hour field, so the split below yields hours 0 to 23.
        SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
        // The zone is fixed at GMT+08 whatever the device uses: a UTC device at 16:30 reads
        // "00:30".
        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dt = dff.format(new Date());
        int sth = 22;//开始时(整)
        int stm = 00;//开始时(分)
        int sth_2 = 00;
        int stm_2 = 00;

        int eth = 23;//结束时(整)
        int etm = 59;//结束分(分)
        int eth_2 = 07;
        int etm_2 = 00;
        // dds[0] is the hour and dds[1] the minute of that formatted time.
        String[] dds = dt.split(":");//当前系统时间
        int dhs = Integer.parseInt(dds[0]);//时
        int dms = Integer.parseInt(dds[1]);//分
        double total;
        // Hours 22 and 23 always add 8, for any minute. Hours 0 to 7 go to the next branch: there
        // 00:00 to 07:00 add 15, and every other time returns the price unchanged. With price 12:
        // 22:10 gives "20.00", 00:40, 03:15 or 07:00 give "27.00", and 07:30 or 15:00 give "12.00".
        if (dhs >= sth && dhs <= eth) {
            if (dhs == sth && dms >= stm) {
                total = price + 8;
            } else if (dhs == eth && dms <= etm) {
                total = price + 8;
            } else {
                total = price;
            }
        } else if (dhs >= sth_2 && dhs <= eth_2) {
            if (dhs == sth_2 && dms >= stm_2) {
                total = price + 15;
            } else if (dhs == eth_2 && dms <= etm_2) {
                total = price + 15;
            } else if (dhs > sth_2 && dhs < eth_2) {
                total = price + 15;
            } else {
                total = price;
            }
        } else {
            total = price;
        }
        AppContext.LogInfo("运费+时间段", String.format("%.2f", total));

        // Returned as two decimals, e.g. 12.5 plus 8 gives "20.50".
        return String.format("%.2f", total);
    }

    //双击返回键退到桌面

    private long oldTime = 0;

    /**
     * Every back key-down is consumed, so back never finishes this screen; other keys and actions
     * go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // Two presses less than 2000 ms apart background the app: presses at t and t+1500 move
            // the task back, while a second press at t+2500 only shows the toast again and
            // restarts the window.
            if (currentTime - oldTime < 2000) {
                // true sends the whole task to the background even if this activity is not its
                // root; the activity is not finished.
                this.moveTaskToBack(true);

            } else {
                Toast.makeText(getApplicationContext(), "再按一次返回桌面", Toast.LENGTH_SHORT).show();
                oldTime = currentTime;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Each return to this screen snaps back to the all-orders tab and reloads page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The guard skips the reset until findId has bound the views.
        if (view1 != null && rd_all != null) {

            // If rd_all was not already checked, setChecked fires the rg_all listener, whose case
            // for rd_all calls myOrder as well.
            rd_all.setChecked(true);
            page = 1;
            state = "";

            view1.setBackgroundColor(getResources().getColor(R.color.orange));
            view2.setBackgroundColor(getResources().getColor(R.color.white));
            view5.setBackgroundColor(getResources().getColor(R.color.white));
            view6.setBackgroundColor(getResources().getColor(R.color.white));
            //加载数据源
            myOrder(lng, lat);
        }
    }

    /**
     * Looks up AppOpsManager's checkOpNoThrow method and OP_POST_NOTIFICATION field by reflection
     * and asks whether this app's uid and package may post notifications.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean isNotificationEnabled(Context context) {
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so get ignores its argument and returns the op code.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode returns false.
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when any reflective lookup or call throws, so failure reads as disabled.
        return false;
    }

    /**
     * Builds the intent that opens this app's settings page, started as a new task.
     */
    private void toSetting(){
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above get the app details screen for this package; API 8 and below get the
        // older InstalledAppDetails component with the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings",
                    "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName",
                    getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * Receives LocationClient fixes; it keeps the latest in bdLocation and stores rounded
     * coordinates and the city in preferences.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            bdLocation = location;
            LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(cenpt)
                    .zoom(14)
                    .build();

            MapStatusUpdateFactory.newMapStatus(mMapStatus);
            Log.i("699", "地图66666++: "+location.getLatitude()+"/"+ location.getLongitude());

            // Stored with two decimals, e.g. 31.23456 becomes "31.23"; the city goes under PTcity.
            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "PTlat", String.format("%.2f", location.getLatitude()));
            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "PTlng", String.format("%.2f", location.getLongitude()));
            PreferenceUtil.setStringValue(EnterpriseOrderActivity.this, "PTcity", bdLocation.getCity());

        }
    }

}
