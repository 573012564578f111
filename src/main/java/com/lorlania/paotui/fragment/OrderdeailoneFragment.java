/*
 * Shows the live status of one order. initUI reads the order id from the arguments, and
 * getorderinfo posts it with the stored token to Order/Order_status. Its reply refills the status
 * list, the share fields, the runner's phone and the position that addMarker1 draws with an info
 * window. Pull-to-refresh in either direction repeats that request, and the locate, contact and
 * share buttons act on whatever the last reply left in the fields. initUI must run before
 * regUIEvent, because the listeners are set on views it looks up. A handler loop polls
 * Order/MonitorOrder every six seconds while its runnable is scheduled.
 */
package com.lorlania.paotui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.library.view.MyListView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.ordersatusAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseFragment;
import com.lorlania.paotui.dialog.Alert_Dialog;
import com.lorlania.paotui.dialog.FenxiangtDialog;
import com.lorlania.paotui.dialog.MessageDialog;
import com.lorlania.paotui.dialog.ShareDialog;
import com.lorlania.paotui.until.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderdeailoneFragment extends MyBaseFragment {

    private PullToRefreshScrollView mPullListView;
    private MyListView stauslist;
    /**
     * Order id from the "id" argument; it is sent as order_id to Order_status and as order_number
     * to MonitorOrder.
     */
    private String id = "";
    /**
     * shareurl, sharetitle and sharecon are overwritten by each successful getorderinfo reply and
     * read only when sharing, so a share before the first reply sends empty strings.
     */
    private String shareurl = "";
    private ordersatusAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * then followed by notifyDataSetChanged; replacing the reference would detach it from the
     * adapter.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private Button btn_lianxi, btn_fenxiang;
    private ImageView btn_dinwei;
    private TextureMapView mMapView = null;
    private BaiduMap baiduMap;
    /**
     * Info window texts, filled from z_title, z_zx, z_juli and z_time in the reply and copied into
     * the window by addMarker1.
     */
    private String txt_title = "", txt_jutxt = "", txt_juli = "", txt_times = "";
    private MessageDialog mesdialog;
    private FenxiangtDialog dialog_fen;
    private ShareDialog dialog;
    private String sharetitle = "";
    private String sharecon = "";

    /**
     * Message code the runnable sends to handler, which maps it to MonitorOrder.
     */
    public static final int QIANG_DAN = 1;
    BDLocation bdLocation;
    /**
     * Marker position; both start at 0.0 and keep their last value when a reply lacks p_lat or
     * p_lng.
     */
    double sLatitude,
            sLongitude;

    /**
     * The FragmentManager is passed to MyBaseFragment; the ValidFragment lint check is suppressed
     * because this fragment has no no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public OrderdeailoneFragment(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public int setContentView() {
        return R.layout.neworderdeail_oneview;
    }

    /**
     * Runner's phone: set from the get_uid_phone argument in initUI, then replaced by p_phone on
     * each successful reply; the contact button does nothing while it is the empty string.
     */
    private String phonestr;

    @Override
    public void undateUI(Message msg) {

    }

    @Override
    public void initUI() {
        // The fragment relies on its arguments carrying id, istypes and get_uid_phone.
        Bundle bundle = getArguments();
        stauslist = (MyListView) findViewById(R.id.stauslist);
        mMapView = (TextureMapView) findViewById(R.id.orderbmapView);
        btn_lianxi = (Button) findViewById(R.id.btn_lianxi);
        btn_fenxiang = (Button) findViewById(R.id.btn_fenxiang);
        btn_dinwei = (ImageView) findViewById(R.id.btn_dinwei);
        mPullListView = (PullToRefreshScrollView) findViewById(R.id.sc_refshua);
        id = bundle.getString("id");
        adapter = new ordersatusAdapter(getActivity(), arrayList, new ordersatusAdapter.Callback() {
        });
        stauslist.setAdapter(adapter);
        // Zoom buttons are hidden; addMarker1 sets the zoom level to 16.
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        // The ajax reply is delivered after initUI returns, so on success its p_phone overwrites
        // the argument value read a few lines below.
        getorderinfo();
        refreshEvent();

        // An istypes value of "2" opens the share prompt; clearing the key in the same bundle
        // stops it from opening again if initUI runs again with these arguments.
        if ("2".equals( bundle.getString("istypes"))){
            fenxiangtan();
            bundle.putString("istypes","");
        }
        phonestr = bundle.getString("get_uid_phone");


    }

    /**
     * Share prompt that an outside touch cannot dismiss. It shares the single ShareDialog field
     * with btn_fenxiang, so whichever path creates it first fixes its type handler. If it is
     * created here, a timeline share sends sharecon as the title; if the button creates it, the
     * timeline title is sharetitle.
     */
    private void fenxiangtan() {
        dialog_fen = new FenxiangtDialog(getActivity(), new FenxiangtDialog.callback() {

            @Override
            public void fenxiang() {
                if (dialog == null) {
                    dialog = new ShareDialog(getActivity(), new ShareDialog.ShareType() {
                        @Override
                        public void shareType(int type) {
                            // Type 2 targets a WeChat chat session and type 3 the Moments
                            // timeline.
                            switch (type) {
                                case 1:

                                    break;
                                case 2:
                                    WXShare(shareurl, sharetitle, SendMessageToWX.Req.WXSceneSession);
                                    break;
                                case 3:
                                    WXShare(shareurl, sharecon, SendMessageToWX.Req.WXSceneTimeline);
                                    break;
                            }
                        }
                    });
                    dialog.show(Gravity.BOTTOM);
                } else {
                    dialog.show(Gravity.BOTTOM);
                }
            }

            @Override
            public void callBack() {

            }
        });
        dialog_fen.setCanceledOnTouchOutside(false);
        dialog_fen.show();
    }

    /**
     * Redraws the map. It clears the old overlays, sets normal map type, no traffic layer and zoom
     * 16, then adds one draggable marker at sLatitude/sLongitude, centers on it and shows the z_*
     * texts in an info window with a y offset of -150. Before any reply with coordinates, the
     * position is 0.0, 0.0.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void addMarker1() {
        // mMapView stays null until initUI finds it, and baiduMap is assigned right after it
        // there.
        if (mMapView != null) {

            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            //关闭交通图
            baiduMap.setTrafficEnabled(false);
            //设置缩放级别
            MapStatus mMapStatus =  new MapStatus.Builder()
                    .zoom(16)
                    .build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            baiduMap.setMapStatus(mMapStatusUpdate);
            final LatLng latLng = new LatLng(sLatitude,sLongitude);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.iconbiao);
            OverlayOptions option = new MarkerOptions().position(latLng).icon(descriptor).draggable(true);
            // Clearing first removes the previous marker, so repeated replies or locate taps leave
            // one marker on the map.
            baiduMap.clear();
            View infoWindow_view = getLayoutInflater().inflate(R.layout.map_item_infowindow,null);
            TextView titlestxt = (TextView) infoWindow_view.findViewById(R.id.txt_title);
            TextView z_txt = (TextView) infoWindow_view.findViewById(R.id.txt_jutxt);
            TextView z_juli = (TextView) infoWindow_view.findViewById(R.id.txt_juli);
            TextView z_times = (TextView) infoWindow_view.findViewById(R.id.txt_times);
            titlestxt.setText(txt_title);
            z_txt.setText(txt_jutxt);
            z_juli.setText(txt_juli);
            z_times.setText(txt_times);
            BitmapDescriptorFactory.fromView(infoWindow_view);
            final LatLng pt = new LatLng(sLatitude,sLongitude);
            InfoWindow mInfoWindow = new InfoWindow(infoWindow_view,pt,-150);
            baiduMap.addOverlay(option);
            // The zoom was already set by setMapStatus; this animates only the center to the
            // marker, keeping zoom 16.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(u);
            baiduMap.showInfoWindow(mInfoWindow);
        }
    }

    @Override
    public void regUIEvent() {

        // Re-centers on the last known runner position without a new request.
        btn_dinwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMarker1();
            }
        });

        btn_lianxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog shows the number, and only its positive button dials.
                if (!"".equals(phonestr)){
                    new Alert_Dialog(getActivity()).builder()
                            .setCancelable(true)
                            .setTitle("是否联系跑男")
                            .setMsg(phonestr)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    call(phonestr);
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
            }
        });
        btn_fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazily created ShareDialog as in fenxiangtan; once built, its handler is
                // reused by both paths.
                if (dialog == null) {
                    dialog = new ShareDialog(getActivity(), new ShareDialog.ShareType() {
                        @Override
                        public void shareType(int type) {
                            switch (type) {
                                case 1:

                                    break;
                                case 2:
                                    WXShare(shareurl, sharetitle, SendMessageToWX.Req.WXSceneSession);
                                    break;
                                case 3:
                                    WXShare(shareurl, sharetitle, SendMessageToWX.Req.WXSceneTimeline);
                                    break;
                            }
                        }
                    });
                    dialog.show(Gravity.BOTTOM);
                } else {
                    dialog.show(Gravity.BOTTOM);
                }
            }
        });
    }

    private void refreshEvent() {
        // BOTH enables pull-down and pull-up; the three labels below change only the end (pull-up)
        // loading layout.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载...");
        mPullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mPullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down empties the list and redraws it before the request, so the list stays
                // empty until a successful reply arrives.
                if (NetUtil.CheckNetworkAvailable(getActivity())) {
                    if (arrayList != null) {
                        arrayList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    getorderinfo();
                } else {
                    Toast.makeText(getActivity(), "网络异常,请检查网络",
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {


                // Pull-up reloads the same order rather than a next page; getorderinfo clears the
                // list itself, so entries are not duplicated.
                if (NetUtil.CheckNetworkAvailable(getActivity())) {
                    if (NetUtil.CheckNetworkAvailable(getActivity())) {
                        getorderinfo();
                    } else {
                        Toast.makeText(getActivity(), "网络异常,请检查网络",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络异常,请检查网络",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Each run schedules itself again 6000 ms later before sending QIANG_DAN, so it repeats until
     * removeCallbacks(runnable) in MonitorOrder's success branch.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = QIANG_DAN;
            handler.postDelayed(this, 6 * 1000);
            handler.sendMessage(msg);
        }
    };
    /**
     * Handler bound to the looper of the thread that constructs the fragment; its messages run
     * MonitorOrder there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QIANG_DAN:
                    //查询
                    MonitorOrder();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 查询订单状态
     */
    private void MonitorOrder() {
        // Posts token and order_number. A code of "1" shows a MessageDialog and stops the polling
        // runnable, and any other code shows msg as a toast on every poll. A null json, as from a
        // failed request, does nothing, so polling continues.
        String url = AppContext.Interface
                + "Order/MonitorOrder";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(context, "token"));
        map.put("order_number", id);
        AppContext.LogInfo("map", "order_number=" + id);
        aq.progress("正在提交...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        super.callback(url, json, status);
                        AppContext.LogInfo("查询订单状态++++++", "" + json);
                        Log.i("ljh", "查询订单状态js++: " + json);
                        if (json != null) {
                            if ("1".equals(json.optString("code"))) {
                                json.optJSONObject("data");
                                mesdialog = new MessageDialog(getActivity(), new MessageDialog.callback() {
                                    @Override
                                    public void callBack() {

                                    }
                                });
                                mesdialog.setCanceledOnTouchOutside(false);
                                mesdialog.show();
                                Log.e("", "");
                                handler.removeCallbacks(runnable);

                            } else {
                                showToatWithShort(json.optString("msg"));
                            }
                        }
                    }
                });

    }


    /**
     * Builds a WeChat webpage message. The url and title come from the arguments, the description
     * is always sharecon, the thumbnail is a 200x200 scaled copy of the logo, and the transaction
     * id is unique. share_type picks chat or timeline.
     */
    private void WXShare(String url, String title, int share_type) {

        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), null);
        api.registerApp("YOUR_WX_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = sharecon;
        //得到图片 压缩图片
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //分享的对象(朋友或朋友圈)
        req.scene =share_type;
        api.sendReq(req);
    }

    /**
     * The tag is the type followed by the millisecond clock, so buildTransaction("webpage") yields
     * "webpage" plus those digits; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * The map view needs the fragment's lifecycle forwarded to it; these calls assume initUI has
     * already set mMapView.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 联系
     */
    private void call(String phone) {
        // Without CALL_PHONE granted, the tap does nothing; no permission request is made here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    /**
     * 订单详情信息
     */
    public void getorderinfo() {
        // Shows both the base progress dialog and the AQuery progress. The callback dismisses the
        // dialog and ends the refresh animation before checking json, so a failed request still
        // stops both spinners.
        String url = AppContext.Interface
                + "Order/Order_status";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(getActivity(), "token"));
        map.put("order_id", id);
        showProgressDialog("正在加载...",true);
        aq.progress("正在加载...").ajax(url, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        super.callback(url, json, status);
                        dimissProgressDialog();
                        mPullListView.onRefreshComplete();
                        if (json != null) {
                            if ("1".equals(json.optString("code"))) {
                                arrayList.clear(); //刷新页面时，会继续添加
                                JSONObject data = json.optJSONObject("data");
                                // Each status item becomes a map with the keys stxt, desc and
                                // times, added in reply order.
                                JSONArray statuslist = data.optJSONArray("statuslist");
                                HashMap<String, String> entry;
                                for (int i = 0; i < statuslist.length(); i++) {
                                    JSONObject item = statuslist.optJSONObject(i);
                                    entry = new HashMap<>();
                                    entry.put("stxt", item.optString("stxt"));
                                    entry.put("desc", item.optString("desc"));
                                    entry.put("times", item.optString("times"));
                                    arrayList.add(entry);
                                }
                                // Share fields and phone are replaced even with empty strings when
                                // the reply omits them, because optString returns "" for a missing
                                // key.
                                shareurl = data.optString("shareurl");
                                sharetitle = data.optString("sharetitle");
                                sharecon = data.optString("sharecon");
                                phonestr = data.optString("p_phone");
                                adapter.notifyDataSetChanged();

                                // p_lat and p_lng are numeric strings. When missing or empty, as
                                // before a runner position exists, the last position is kept.
                                sLatitude = data.optDouble("p_lat", sLatitude);
                                sLongitude = data.optDouble("p_lng", sLongitude);
                                // Missing z_* keys become empty strings, so the info window then
                                // shows blank lines.
                                txt_title = data.optString("z_title");
                                txt_jutxt = data.optString("z_zx");
                                txt_juli = data.optString("z_juli");
                                txt_times = data.optString("z_time");
                                // Each successful reply redraws the marker, so a refresh moves it
                                // to the latest p_lat/p_lng.
                                addMarker1();
                            } else {
                                showToatWithShort(json.optString("msg"));
                            }
                        }
                    }
                });

    }


}
