/*
 * Shows a price and a distance taken from the launching Intent, plus a map for the order. initUI
 * reads four coordinate strings from the Intent extras. If any is missing, it waits for a device
 * location fix from LocationFaceUtil, and addMarker pins that spot. Otherwise it parses the
 * strings into start and end PlanNodes and starts a biking route search; the listener from
 * initRouteListener draws the first route it returns, using custom start and end icons. onResume,
 * onPause and onDestroy forward the activity lifecycle to the TextureMapView, and the right-hand
 * title text opens ValuationActivity.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.overlayutil.BikingRouteOverlay;
import com.lorlania.paotui.overlayutil.OverlayManager;
import com.lorlania.paotui.until.LocationFace;
import com.lorlania.paotui.until.LocationFaceUtil;

public class PriceActivity extends MyBaseActivity
{
    /**
     * Assigned in initUI; the lifecycle overrides below call it without a null check, so initUI
     * must have run before onResume.
     */
    private TextureMapView mMapView = null;
    private BaiduMap baiduMap;

    private TextView tv_price, tv_lichen;//价格,距离

    /**
     * Created only when all four coordinates are present, so it stays null in the location-fix
     * branch.
     */
    RoutePlanSearch mSearch2 = null;
    /**
     * Built from the fahuolat/fahuolng pair; the search runs from this node to enNode, which is
     * built from shoulat/shoulng.
     */
    private PlanNode stNode;
    private PlanNode enNode;

    // 路线数据
    RouteLine route = null;

    // 当前路线覆盖物
    OverlayManager routeOverlay = null;

    /**
     * Assigned and returned by initRouteListener, so this field and the search's listener are the
     * same object.
     */
    private OnGetRoutePlanResultListener listener;
    private LocationFaceUtil mLocationFaceUtil;
    private LatLng fahuo;
    private LatLng shouhuo;
    private String juli;
    private Double sum2;
    private double distance = 0;// 距离得到数字
    /**
     * These "" defaults are overwritten in initUI by getStringExtra, which returns null for an
     * absent extra; the check in initUI covers both cases.
     */
    private String fahuolat = "";// 发货地址纬度
    private String fahuolng = "";// 发货地址经度
    private String shoulat = "";// 收货地址纬度
    private String shoulng = "";// 收货地址经度

     @Override
    public void updateUI(Message msg)
    {

    }

    @Override
    public void initUI()
    {
        setMyTitle("发布订单");
        aq.id(R.id.tv_right_text).visibility(View.VISIBLE).text("计价标准");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);


        tv_price= (TextView) viewId(R.id.tv_price);
        tv_lichen= (TextView) viewId(R.id.tv_lichen);

        mMapView = (TextureMapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        // Used only when a coordinate is missing; the route branch never asks for a location fix.
        LocationFaceUtil instance = LocationFaceUtil.getInstance();

        // The price is shown exactly as the caller sent it; nothing here computes or formats it.
        tv_price.setText(getIntent().getStringExtra("price"));

        fahuolat = getIntent().getStringExtra("fahuolat");
        fahuolng = getIntent().getStringExtra("fahuolng");
        shoulat = getIntent().getStringExtra("shoulat");
        shoulng = getIntent().getStringExtra("shoulng");

        // The distance text also comes straight from the Intent and is not taken from the route
        // search result.
        tv_lichen.setText(getIntent().getStringExtra("distance"));
          // Any one of the four values being null, the literal text "null" or empty is enough to
          // choose the fallback. For example, fahuolat "31.2" with shoulat "" shows the device
          // position and draws no route. The "null".equals calls come first but are safe on null
          // because the call is made on the literal.
          if ("null".equals(fahuolat) || fahuolat == null || "null".equals(fahuolng) || fahuolng == null ||"null".equals(shoulng) || shoulng == null || "null".equals(shoulat) || shoulat == null ||"".equals(fahuolat) || "".equals(fahuolng) || "".equals(shoulng) || "".equals(shoulat)) {

          // In this branch the map only shows where the device is; no route search is started.
          instance.init(PriceActivity.this, new LocationFace()
              {
                  @Override
                  public void locationResult(BDLocation location)
                  {
                      bdLocation = location;
                      addMarker();
                  }
              });

        }else{
            //规划两点间骑行路线
            double slat = Double.parseDouble(shoulat);
            // Only null, "null" and empty text are filtered above, so any other text that is not a
            // number makes parseDouble throw NumberFormatException here.
            double slng = Double.parseDouble(shoulng);
            shouhuo = new LatLng(slat, slng);//收货地址
            enNode = PlanNode.withLocation(shouhuo);

            double flat = Double.parseDouble(fahuolat);
            double flng = Double.parseDouble(fahuolng);
            fahuo = new LatLng(flat, flng);//发货地址
            stNode = PlanNode.withLocation(fahuo);

            // The listener is attached before bikingSearch is called, so the asynchronous result
            // reaches onGetBikingRouteResult.
            mSearch2 = RoutePlanSearch.newInstance();
            mSearch2.setOnGetRoutePlanResultListener(initRouteListener());
            mSearch2.bikingSearch((new BikingRoutePlanOption())
                    .from(stNode).to(enNode));
        }
    }

    /**
     * Written by the location callback and read by addMarker, which does nothing while it is still
     * null.
     */
    BDLocation bdLocation;

    /**
     * Runs only after a location fix has arrived and the map exists. It sets zoom 18, removes all
     * overlays with clear(), marks the device position, then animates the centre to it.
     */
    private void addMarker()
    {
        if (bdLocation != null && mMapView != null && baiduMap != null)
        {
            // This callback is registered again on every fix; it sets the normal map type once the
            // map has finished loading.
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
            {
                @Override
                public void onMapLoaded()
                {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
            });
            baiduMap.setTrafficEnabled(false);
            MapStatus mMapStatus = new MapStatus.Builder().zoom(18f).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            baiduMap.setMapStatus(mMapStatusUpdate);

            LatLng latLng = new LatLng(bdLocation.getLatitude(), (bdLocation.getLongitude()));

            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
            // 构建MarkerOption
            MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmap).draggable(true);
            // Because clear runs before addOverlay, a later location fix replaces the earlier pin
            // instead of adding a second one.
            baiduMap.clear();
            baiduMap.addOverlay(options);

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
         baiduMap.animateMapStatus(u);
        }
    }

    /**
     * Only bikingSearch is ever issued, so the other result callbacks are left empty and only the
     * biking one acts.
     */
    private OnGetRoutePlanResultListener initRouteListener()
    {
        listener = new OnGetRoutePlanResultListener()
        {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult)
            {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult)
            {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult)
            {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult)
            {

            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult)
            {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult)
            {
                // A null result and any error code both end here with a "not found" toast, and the
                // map keeps no route.
                if (bikingRouteResult == null || bikingRouteResult.error != SearchResult.ERRORNO.NO_ERROR)
                {
                    Toast.makeText(PriceActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bikingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
                {
                    return;
                }
                if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR)
                {
                    // Of possibly several route lines, only the first is kept and drawn.
                    route = bikingRouteResult.getRouteLines().get(0);
                    // The subclass swaps in the fahuo and shouhuo icons for the two ends of the
                    // route.
                    BikingRouteOverlay overlay = new MyBikingRouteOverlay(baiduMap);
                    routeOverlay = overlay;
                    overlay.setData(bikingRouteResult.getRouteLines().get(0));
                    overlay.addToMap();
                    // zoomToSpan fits the route into view; the zoom-16 status set just after then
                    // replaces that zoom level, so the view always ends at zoom 16.
                    overlay.zoomToSpan();
                    // Marker taps on the map are handled by the route overlay.
                    baiduMap.setOnMarkerClickListener(overlay);
                    MapStatus mMapStatus = new MapStatus.Builder().zoom(16.0f).build();
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    baiduMap.setMapStatus(mMapStatusUpdate);
                }
            }
        };
       return listener;
    }
    @Override
    public void regUIEvent()
    {
        // The right-hand title text shown in initUI opens ValuationActivity.
        aq.id(R.id.tv_right_text).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goActivity(ValuationActivity.class);
            }
        });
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
        // The map view is destroyed after the activity's own teardown, matching the pairing used
        // in onResume and onPause.
        mMapView.onDestroy();
    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_price;
    }

    // 定制RouteOverly

    private class MyBikingRouteOverlay extends BikingRouteOverlay {
        public MyBikingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        /**
         * The start of the route is stNode, built from the fahuo coordinates, so it gets the fahuo
         * icon.
         */
        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.fahuo);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            // The end of the route is enNode, built from the shouhuo coordinates, so it gets the
            // shouhuo icon.
            return BitmapDescriptorFactory.fromResource(R.mipmap.shouhuo);
        }


    }

}
