/*
 * Shows the screen that follows publishing an errand order and waits for someone to take it.
 * initUI fills the pickup address and phone from intent extras and starts a radar GIF. It also
 * registers a location callback that calls addMarker, which centres a gesture-locked map on the
 * "shoulat"/"shoulng" extras. A poll starts too: runnable reschedules itself every 3 seconds and
 * sends QIANG_DAN to handler, whose handleMessage calls MonitorOrder. Once the server answers code
 * "1", polling stops and a dialog appears; confirming it opens DetailsActivity with the returned
 * order fields and closes this screen.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lorlania.library.activity.AppManager;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.MessageDialog;
import com.lorlania.paotui.until.LocationFace;
import com.lorlania.paotui.until.LocationFaceUtil;
import com.lorlania.paotui.until.PreferenceUtil;
import com.lorlania.paotui.view.GifView;

import java.util.HashMap;

import org.json.JSONObject;

/*发布跑腿*/
public class PublishActivity2 extends MyBaseActivity {
    private LocationFaceUtil mLocationFaceUtil;
    private TextureMapView mMapView = null;
    private BaiduMap baiduMap;
    BDLocation bdLocation;//定位对象
    private TextView tv_textview1, tv_textview2, tv_textview3;
    private TextView tv_address, tv_phone;
    /**
     * Order amount from the "money" extra; it is not shown here and is only forwarded to
     * DetailsActivity once the order is taken.
     */
    private String money = "";
    private GifView gif;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("发布成功");
        AppManager.getAppManager().addActivity(this);
        tv_textview1 = (TextView) viewId(R.id.tv_textview1);
        tv_textview2 = (TextView) viewId(R.id.tv_textview2);
        tv_textview3 = (TextView) viewId(R.id.tv_textview3);
        tv_textview1.setText("取货地址: ");
        tv_textview2.setText("取货电话: ");
        tv_textview3.setText("取货时间: ");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        tv_address = (TextView) viewId(R.id.tv_address);
        tv_phone = (TextView) viewId(R.id.tv_phone);
        money = getIntent().getStringExtra("money");
        tv_address.setText(getIntent().getStringExtra("address"));
        tv_phone.setText(getIntent().getStringExtra("phone"));
        gif = (GifView) this.findViewById(R.id.gif_view);
        gif.setMovieResource(R.raw.leida);
        mMapView = (TextureMapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        // 初始化百度定位
        LocationFaceUtil instance = LocationFaceUtil.getInstance();
        // Each location result is stored and triggers addMarker; the device position only decides
        // when drawing happens, because the marker itself uses the coordinates from the intent.
        instance.init(this, new LocationFace() {

            @Override
            public void locationResult(BDLocation location) {
                bdLocation = location;
                addMarker();
            }
        });
        // The first poll fires after 300 ms, and runnable keeps the 3-second pace from then on.
        handler.postDelayed(runnable, 300); //定时查询订单状态
    }

    @Override
    public void regUIEvent() {

    }

    // 设置地图显示位置
    private void addMarker() {
        // Draws nothing until a location has arrived and initUI has set up the map view and its
        // BaiduMap.
        if (bdLocation == null || mMapView == null || baiduMap == null) {
            return;
        }
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);  //是否显示交通线路
        MapStatus mMapStatus = new MapStatus.Builder()
                .zoom(16)// 设置缩放比例
                .build();// 定义地图状态
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);// 创建MapStatusUpdate,设置地图的更新
        baiduMap.setMapStatus(mMapStatusUpdate);//改变地图状态
        final UiSettings uiSettings = baiduMap.getUiSettings();
        // setAllGesturesEnabled(false) below already covers scrolling, so touch cannot move or
        // zoom the map and only this method positions it.
        uiSettings.setScrollGesturesEnabled(false);  //是否允许拖拽手势
        uiSettings.setAllGesturesEnabled(false);  //是否允许所有手势
        // 设置marker覆盖物的位置坐标
        Double lats = Double.valueOf(getIntent().getStringExtra("shoulat"));
        // Double.valueOf throws if either extra is missing or not numeric, for example a null
        // "shoulat" gives a NullPointerException, so the caller must pass both as decimal strings.
        Double lngs = Double.valueOf(getIntent().getStringExtra("shoulng"));
        LatLng mapcoord = new LatLng(lats, lngs);
        // 设置marker覆盖物的图标
        BitmapDescriptor mapmarker = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
        MarkerOptions option = new MarkerOptions().position(mapcoord).icon(mapmarker).draggable(true);

        // 清除地图覆盖物并移动到该坐标
        baiduMap.clear();
        // Because clear() runs first, repeated location callbacks leave a single marker instead of
        // stacking new ones.
        baiduMap.addOverlay(option);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(mapcoord);
        // Animates the centre onto the marker and keeps the zoom level of 16 set above.
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    Runnable runnable = new Runnable() {        //每3秒执行一次runnable.
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = QIANG_DAN;
            // The next run is scheduled before the message is sent, so polling keeps a 3-second
            // pace until removeCallbacks(runnable) runs in the success branch of MonitorOrder or
            // in onDestroy.
            handler.postDelayed(runnable, 3000);
            handler.sendMessage(msg);
        }
    };
    /**
     * Message code the poll sends to handler; it is the only case handleMessage acts on.
     */
    public static final int QIANG_DAN = 1;
    /**
     * The handler is created while the activity is constructed on the main thread, so MonitorOrder
     * and the dialog work it triggers run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QIANG_DAN:
                    MonitorOrder(); //查询订单状态
                    break;
            }
        }
    };
    /**
     * Created on the first successful reply and reused afterwards, so replies from requests still
     * in flight show the same dialog again instead of stacking new ones.
     */
    private MessageDialog dialog;

    //查询订单状态
    private void MonitorOrder() {
        String url = AppContext.Interface + "Order/MonitorOrder";
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", PreferenceUtil.getStringValue(PublishActivity2.this, "token"));
        map.put("order_number", getIntent().getStringExtra("order_number"));
        // 日志中不输出token
        HashMap<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("token");
        Log.i("ljh", "查询订单状态++: " + logMap);
        AppContext.LogInfo("map", "" + logMap);
        // Each poll sends the token and order_number, and a new request goes out every 3 seconds
        // whether or not the previous one has answered.
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                AppContext.LogInfo("查询订单状态", "" + json);
                Log.i("ljh", "查询订单状态js++: " + json);
                if (json != null) {
                    if ("1".equals(json.optString("code"))) {
                        // Declared final so the dialog callback can still read it later, when the
                        // user confirms.
                        final JSONObject data = json.optJSONObject("data");
                        if (dialog == null) {
                            dialog = new MessageDialog(PublishActivity2.this, new MessageDialog.callback() {
                                @Override
                                public void callBack() {
                                    Intent intent = new Intent(PublishActivity2.this, DetailsActivity.class);
                                    intent.putExtra("order_number", data.optString("order_number"));
                                    intent.putExtra("id", data.optString("id"));
                                    intent.putExtra("time", data.optString("time"));
                                    intent.putExtra("send_address", data.optString("send_address"));
                                    intent.putExtra("send_floor", data.optString("send_floor"));
                                    intent.putExtra("receipt_address", data.optString("receipt_address"));
                                    intent.putExtra("receipt_floor", data.optString("receipt_floor"));
                                    intent.putExtra("send_phone", data.optString("send_phone"));
                                    intent.putExtra("receipt_phone", data.optString("receipt_phone"));
                                    intent.putExtra("price", data.optString("price"));
                                    intent.putExtra("remarks", data.optString("remarks"));
                                    intent.putExtra("goods_price", data.optString("goods_price"));
                                    intent.putExtra("get_uid_phone", data.optString("get_uid_phone"));
                                    intent.putExtra("money", money);
                                    // Fixed values for DetailsActivity, unlike the other extras,
                                    // which come from the server reply or from this screen's
                                    // money.
                                    intent.putExtra("state", "2");
                                    intent.putExtra("release", "1");
                                    startActivity(intent);
                                    // finish() drops this screen, and its onDestroy then removes
                                    // any poll still queued.
                                    finish();
                                }
                            });
                            // Touching outside the dialog does not dismiss it.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            Log.e("", "");
                        } else {
                            dialog.show();
                        }
                        //停止查询订单状态
                        handler.removeCallbacks(runnable);
                    } else {
                        // A reply with any other code shows its msg as a toast, so while the order
                        // waits this can repeat on every poll.
                        toastShort(json.optString("msg"));
                    }
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_publish;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view, paired with the onPause and onDestroy calls
        // below.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause 实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy() 实现地图生命周期管理
        mMapView.onDestroy();
        // Removes a queued poll; without this, runnable would keep rescheduling itself after the
        // activity is gone.
        handler.removeCallbacks(runnable);
    }
}
