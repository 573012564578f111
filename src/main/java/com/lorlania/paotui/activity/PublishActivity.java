/*
 * After an order is published, shows the address and phone from the Intent, a looping radar GIF
 * and a map fixed on the shoulat/shoulng point. It also polls the server until the order is taken.
 * initUI asks for a location fix, whose callback runs addMarker, and posts runnable after 300 ms.
 * runnable re-posts itself every 3000 ms and sends QIANG_DAN to handler, which calls MonitorOrder.
 * When a reply carries code "1", MonitorOrder shows a MessageDialog and stops polling, and
 * confirming the dialog opens DetailsActivity with the returned order data. onDestroy also removes
 * any pending poll.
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

public class PublishActivity extends MyBaseActivity
{
    private TextureMapView mMapView = null;
    private BaiduMap baiduMap;

    private TextView tv_address;
    private TextView tv_phone;
    private GifView gif;

        /**
         * Message code that handler turns into a MonitorOrder call.
         */
        public static final int QIANG_DAN = 0x1;

    private LocationFaceUtil mLocationFaceUtil;

    private MessageDialog dialog;

    /**
     * Taken from the Intent and passed on unchanged to DetailsActivity when the order is taken.
     */
    private String money = "";

    /**
     * Polling timeline: the first run is 300 ms after initUI, then every 3 s (0.3 s, 3.3 s, 6.3 s,
     * …) until removeCallbacks runs.
     */
    Runnable runnable = new Runnable()
    {

        @Override
        public void run()
        {
            Message msg = new Message();
            msg.what = QIANG_DAN;
            // The next run is posted before this poll's message is sent, so the chain keeps going
            // whatever MonitorOrder does; only removeCallbacks stops it.
            handler.postDelayed(runnable, 3000);// 每三秒执行一次
            handler.sendMessage(msg);
        }


    };
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity, and MonitorOrder runs on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case QIANG_DAN:
                    MonitorOrder();   //查看抢单详情
                    break;
            }
        }

    };

    @Override
    public void updateUI(Message msg)
    {

    }

    @Override
    public void initUI()
    {
        setMyTitle("发布成功");
        AppManager.getAppManager().addActivity(this);
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);

        tv_address = (TextView) viewId(R.id.tv_address);
        tv_phone = (TextView) viewId(R.id.tv_phone);
        // Read once here and kept for the DetailsActivity intent.
        money = getIntent().getStringExtra("money");

        tv_address.setText(getIntent().getStringExtra("address"));
        tv_phone.setText(getIntent().getStringExtra("phone"));

        gif = (GifView) findViewById(R.id.gif_view);
        gif.setMovieResource(R.raw.leida);

        mMapView = (TextureMapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        LocationFaceUtil instance = LocationFaceUtil.getInstance();
        // The fix only lets addMarker go ahead; the pin itself is placed at the shoulat/shoulng
        // extras, not at the device position.
        instance.init(PublishActivity.this, new LocationFace()
        {
            @Override
            public void locationResult(BDLocation location)
            {
                bdLocation = location;
                addMarker();
            }
        });
        // Starts the polling chain; without this call MonitorOrder would never run.
        handler.postDelayed(runnable,300);
    }

    @Override
    public void regUIEvent()
    {

    }

    BDLocation bdLocation;

    private void addMarker()
    {
        // Nothing is drawn until a location fix has arrived.
        if (bdLocation != null && mMapView != null && baiduMap != null)
        {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            baiduMap.setTrafficEnabled(false);
            // Zoom 16 with every gesture turned off leaves the map fixed on the delivery point.
            MapStatus mMapStatus = new MapStatus.Builder().zoom(16f).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            baiduMap.setMapStatus(mMapStatusUpdate);
            UiSettings settings = baiduMap.getUiSettings();
            settings.setScrollGesturesEnabled(false);
            settings.setAllGesturesEnabled(false);
            // Double.valueOf throws NullPointerException when the extra is absent and
            // NumberFormatException when it is not numeric; neither is caught here.
            Double lats = Double.valueOf(getIntent().getStringExtra("shoulat"));

            Double lngs= Double.valueOf(getIntent().getStringExtra("shoulng"));

            LatLng latLng = new LatLng(lats,lngs);

            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
            // 构建MarkerOption
            MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmap).draggable(true);
            // Clearing first means each later location fix leaves exactly one pin.
            baiduMap.clear();
            baiduMap.addOverlay(options);

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(u);
        }
    }
     /**
      * Sends the saved token and the order_number extra to Order/MonitorOrder, showing a progress
      * message for each request.
      */
     private void  MonitorOrder(){

         String url = AppContext.Interface + "Order/MonitorOrder";
         HashMap<String,String> map = new HashMap<>();
         map.put("token", PreferenceUtil.getStringValue(this,
                "token"));
            map.put("order_number",getIntent().getStringExtra("order_number"));
         AppContext.LogInfo("map","order_number="+map.get("order_number"));
         Log.i("order_number","发布"+getIntent().getStringExtra("order_number"));
         aq.progress("正在提交...").ajax(url,map,JSONObject.class,new AjaxCallback<JSONObject>(){
             @Override
             public void callback(String url, final JSONObject object, AjaxStatus status) {
                 super.callback(url, object, status);
                 AppContext.LogInfo("查询订单状态++++++",""+object);
                 Log.i("dev","查询订单状态js++: "+object);

                 // A null reply does nothing, and the next poll three seconds later simply tries
                 // again.
                 if (object != null){
                     if ("1".equals(object.optString("code"))){
                         // A poll already under way when the first "1" came answers "1" too: one
                         // dialog is enough.
                         if (dialog != null) return;

                         // optJSONObject returns null when "data" is missing; its fields are read
                         // only when the dialog's confirm callback runs.
                         final JSONObject data = object.optJSONObject("data");
                         dialog = new MessageDialog(
                                 PublishActivity.this,
                                 new MessageDialog.callback() {
                                     @Override
                                     public void callBack() {
                                         // Most extras are copied from the server's data; state
                                         // "2" and release "1" are fixed values.
                                         Intent intent = new Intent(PublishActivity.this, DetailsActivity.class);
                                         intent.putExtra("order_number",data.optString("order_number"));
                                         intent.putExtra("id",data.optString("id"));
                                         intent.putExtra("time",data.optString("time"));
                                         intent.putExtra("send_address",data.optString("send_address"));
                                         intent.putExtra("send_floor",data.optString("send_floor"));
                                         intent.putExtra("receipt_address",data.optString("receipt_address"));
                                         intent.putExtra("receipt_floor",data.optString("receipt_floor"));
                                         intent.putExtra("send_phone",data.optString("send_phone"));
                                         intent.putExtra("receipt_phone",data.optString("receipt_phone"));
                                         intent.putExtra("price",data.optString("price"));
                                         intent.putExtra("remarks",data.optString("remarks"));
                                         intent.putExtra("goods_price",data.optString("goods_price"));
                                         intent.putExtra("get_uid_phone",data.optString("get_uid_phone"));
                                         intent.putExtra("money",money);
                                         intent.putExtra("state","2");  //在途
                                         intent.putExtra("release","1");  //发货
                                         intent.putExtra("coupon_price",data.optString("coupon_price"));
                                         startActivity(intent);
                                         // Finishing means Back from DetailsActivity does not come
                                         // back to this screen.
                                         finish();
                                     }
                                 }
                         );
                         // Tapping outside cannot dismiss the dialog, so the user has to go
                         // through its callback.
                         dialog.setCanceledOnTouchOutside(false);
                         dialog.show();
                         Log.e("","");
                         // Stops further polls, so no more requests go out.
                         handler.removeCallbacks(runnable);

                     }else{
                         // Any other code is shown as a toast, and polling continues, so the same
                         // message can appear every three seconds.
                         toastShort(object.optString("msg"));
                     }
                 }
             }
         });

     }

    @Override
    public int getLayout()
    {
        return R.layout.activity_publish;
    }

    //在onResume()方法中同样需要调用MapView.onResume() 方法：
    @Override
    protected void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }

    //在onPause()方法中同样需要调用MapView.onPause() 方法：
    @Override
    protected void onPause()
    {
        super.onPause();
        mMapView.onPause();
    }

    //在onDestroy()方法中同样需要调用MapView.onDestroy() 方法：
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mMapView.onDestroy();
        // Removing the callbacks stops new polls once the activity is gone; a request already sent
        // can still answer.
        handler.removeCallbacks(runnable);
    }
}
