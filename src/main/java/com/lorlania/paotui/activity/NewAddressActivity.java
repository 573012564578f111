/*
 * Lets the user choose an address on a map and returns it to the calling screen as a result
 * Intent. initUI reads the "type" extra ("1" to "5") to set the title, hints and visible fields.
 * It then calls havelat when the caller passed coordinates and nolat otherwise; both request one
 * location fix, center the map and start a reverse geocode. onGetReverseGeoCodeResult and
 * onGetPoiResult fill the header views and the nearby list in datas, and map drags update
 * mLatitude and mLongitude through the listeners set in completeLis. Flag fields (dianji, ss,
 * diansousou, jiazai, isoneding, page) are shared by click handlers and search callbacks and
 * decide which callback may overwrite the header. The confirm button returns the shown address
 * with mLatitude and mLongitude and records the choice in a search history kept in preferences.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lorlania.library.activity.BaseActivity;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyRecyclerView;
import com.lorlania.paotui.until.LocationFace;
import com.lorlania.paotui.until.LocationFaceUtil;
import com.lorlania.paotui.until.PreferenceUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as both the GeoCoder listener and the PoiSearch listener, so forward geocode, reverse
 * geocode and keyword search results from the instances created here all arrive in this activity's
 * callbacks.
 */
public class NewAddressActivity extends BaseActivity implements OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {
    /**
     * Coordinate picked by a row tap, a search hit, the caller's extras or the saved selected
     * city; addMarker1 copies it into mLatitude and mLongitude and centers the map on it.
     */
    double dianjimLatitude, dianjimLongitude;
    private MyRecyclerView rv_new_address;
    private EditText et_address_door_card, et_name, et_phone, et_shuosuo;
    private View et_hengxian;
    private ImageView iv_fanhui, btn_dinwei;
    private LinearLayout ll_near, ll_often_used_address, ll_data;
    private TextureMapView mMapView = null;
    private TextView tv_login_public_title_right,tv_public_title;
    private View v_near, v_often_used_address;
    private TextView tv_often_used_address, tv_near, tv_address_detail, tv_dingwei, tv_address;
    /**
     * Bound to datas; every change to datas here is followed by notifyDataSetChanged, so rows and
     * the positions their listeners capture are rebound.
     */
    private CommonAdapter<HashMap<String, String>> adapter;
    /**
     * Recreated in several places (onResume, havelat, nolat, the nearby tab, the search box, the
     * location listener); only the instance created last is the one onPause and onDestroy release.
     */
    GeoCoder mSearch = null;
    /**
     * String flags. jiazai is "1" until a fix or a finished map move reads the map target, then
     * "2"; while it is "1", nolat recenters on the fix. isoneding becomes "2" in havelat, so the
     * next reverse geocode result with POIs restores the caller's address text, then it returns to
     * "1".
     */
    private String address = "", addressb = "", jiazai = "1", isoneding = "1";
    /**
     * Rows of the list. On the nearby tab (page 0) each map holds name, address, lat, lng and
     * select; on the favourites tab (page 1) it holds addressname, address, lat, lng, mapuid and
     * id instead.
     */
    private ArrayList<HashMap<String, String>> datas = new ArrayList<>();
    /**
     * Favourites fetched by shoucang2 only to mark matching nearby rows; this list is never shown
     * directly.
     */
    private ArrayList<HashMap<String, String>> datass = new ArrayList<>();
    private String keyword = "";
    /**
     * Copy of the last keyword search's POIs; index 0 drives the header and the map.
     */
    private List<PoiInfo> array_address = new ArrayList<>();
    /**
     * Position of the first POI from the last reverse geocode or keyword search. Null until one
     * arrives, and while null the nearby tab does not requery.
     */
    private Double lats, lngs;
    private String citys = "";
    /**
     * typel goes from 1 to 2 when a reverse geocode fails and a forward geocode is tried, and back
     * to 1 when that also fails. page is 0 for the nearby tab and 1 for favourites. dianji is 1
     * after a row tap, ss is 2 after the search box changes, and diansousou is 1 after a pick from
     * NearbyActivity; each makes the next reverse geocode result skip part of its update and is
     * reset there.
     */
    private int typel = 1, dianji = 0, ss = 1, diansousou = 0, page, isdingok = 0;
    private BaiduMap baiduMap;
    BDLocation bdLocation;
    /**
     * The coordinate every confirm path returns; written by map drags, addMarker, addMarker1,
     * keyword search results and havelat.
     */
    double mLatitude, mLongitude;
    private LatLng latLngs;
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListenner = new MyLocationListener();

    @Override
    public int getLayout() {
        return R.layout.new_address_merge;
    }

    @Override
    public void initUI() {
        tv_public_title= (TextView) viewId(R.id.tv_public_title);
        et_name = (EditText) viewId(R.id.et_name);
        et_phone = (EditText) viewId(R.id.et_phone);
        et_address_door_card = (EditText) viewId(R.id.et_address_door_card);
        iv_fanhui = (ImageView) viewId(R.id.iv_fanhui);
        ll_often_used_address = (LinearLayout) viewId(R.id.ll_often_used_address);
        ll_near = (LinearLayout) viewId(R.id.ll_near);
        ll_data = (LinearLayout) viewId(R.id.ll_data);
        et_hengxian = viewId(R.id.et_hengxian);
        et_shuosuo = (EditText) viewId(R.id.et_shuosuo);
        tv_login_public_title_right = (TextView) viewId(R.id.tv_login_public_title_right);
        v_near = viewId(R.id.v_near);
        v_often_used_address = viewId(R.id.v_often_used_address);
        tv_often_used_address = (TextView) viewId(R.id.tv_often_used_address);
        tv_near = (TextView) viewId(R.id.tv_near);
        rv_new_address = (MyRecyclerView) viewId(R.id.rv_new_address);
        tv_address_detail = (TextView) viewId(R.id.tv_address_detail);
        mMapView = (TextureMapView) findViewById(R.id.bmapView);
        btn_dinwei = (ImageView) viewId(R.id.btn_dinwei);
        tv_address = (TextView) viewId(R.id.tv_address);
        tv_dingwei = (TextView) viewId(R.id.tv_dingwei);
        et_shuosuo.setHint("请输入" + getIntent().getStringExtra("titles") + "，例如小区，大厦名称");

        // Each type branch prefills door number, phone and name from the extras and shows a hint
        // only when the extra is exactly the empty string. Type 1 hides ll_data, type 2 hides the
        // name field and its divider, types 3 and 4 show every field, and type 5 only hides
        // ll_data without prefilling.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            tv_public_title.setText("购买地址");
            // A missing extra is null, which does not equal "", so it goes to setText instead of
            // the hint.
            if ("".equals(getIntent().getStringExtra("send_floor"))) {
                et_address_door_card.setHint("请输入门牌号");
            } else {
                et_address_door_card.setText(getIntent().getStringExtra("send_floor"));
            }
            if ("".equals(getIntent().getStringExtra("phone"))) {
                et_phone.setHint("输入发货人手机号");
            } else {
                et_phone.setText(getIntent().getStringExtra("phone"));
            }
            if ("".equals(getIntent().getStringExtra("name"))) {
                et_name.setHint("输入发货人姓名");
            } else {
                et_name.setText(getIntent().getStringExtra("name"));
            }
            ll_data.setVisibility(View.GONE);
        } else if ("2".equals(getIntent().getStringExtra("type"))) {
            tv_public_title.setText("收货地址");
            if ("".equals(getIntent().getStringExtra("receipt_floor"))) {
                et_address_door_card.setHint("请输入门牌号");
            } else {
                et_address_door_card.setText(getIntent().getStringExtra("receipt_floor"));
            }
            if ("".equals(getIntent().getStringExtra("phone"))) {
                et_phone.setHint("输入取货人手机号 (选填)");
            } else {
                et_phone.setText(getIntent().getStringExtra("phone"));
            }
            if ("".equals(getIntent().getStringExtra("name"))) {
                et_name.setHint("输入取货人姓名 (选填)");
            } else {
                et_name.setText(getIntent().getStringExtra("name"));
            }
            et_hengxian.setVisibility(View.GONE);
            et_name.setVisibility(View.GONE);
        } else if ("3".equals(getIntent().getStringExtra("type"))) {
            tv_public_title.setText("取货地址");
            if ("".equals(getIntent().getStringExtra("send_floor"))) {
                et_address_door_card.setHint("请输入门牌号");
            } else {
                et_address_door_card.setText(getIntent().getStringExtra("send_floor"));
            }
            if ("".equals(getIntent().getStringExtra("phone"))) {
                et_phone.setHint("输入发货人手机号");
            } else {
                et_phone.setText(getIntent().getStringExtra("phone"));
            }
            if ("".equals(getIntent().getStringExtra("name"))) {
                et_name.setHint("输入发货人姓名");
            } else {
                et_name.setText(getIntent().getStringExtra("name"));
            }
        } else if ("4".equals(getIntent().getStringExtra("type"))) {
            tv_public_title.setText("收货地址");
            if ("".equals(getIntent().getStringExtra("receipt_floor"))) {
                et_address_door_card.setHint("请输入门牌号");
            } else {
                et_address_door_card.setText(getIntent().getStringExtra("receipt_floor"));
            }
            if ("".equals(getIntent().getStringExtra("phone"))) {
                et_phone.setHint("输入收货人手机号 (必填)");
            } else {
                et_phone.setText(getIntent().getStringExtra("phone"));
            }
            if ("".equals(getIntent().getStringExtra("name"))) {
                et_name.setHint("输入收货人姓名 (选填)");
            } else {
                et_name.setText(getIntent().getStringExtra("name"));
            }
        } else if ("5".equals(getIntent().getStringExtra("type"))) {
            ll_data.setVisibility(View.GONE);
        }
        // Nested scrolling is off, so the list moves with its enclosing layout rather than
        // scrolling on its own.
        rv_new_address.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_new_address.setNestedScrollingEnabled(false);
        // convert binds a row according to the value of page at bind time; the listeners capture
        // position and read datas at that index when tapped.
        adapter = new CommonAdapter<HashMap<String, String>>(this, R.layout.item_new_address, datas) {


            @Override
            protected void convert(ViewHolder holder, HashMap<String, String> map, final int position) {
                // Each row shows a title, a distance-plus-address line and a toggle icon inside a
                // clickable container.
                TextView tv_addresss = holder.getView(R.id.tv_address);
                final ImageView iv_image = holder.getView(R.id.iv_image);
                TextView tv_addresss_detail = holder.getView(R.id.tv_address_detail);
                LinearLayout ll_item = holder.getView(R.id.ll_item);
                // Favourite rows have no select key, so neither branch matches and the page 1
                // branch below sets their icon.
                if ("1".equals(datas.get(position).get("select"))) {
                    iv_image.setImageResource(R.mipmap.xx);
                } else if ("0".equals(datas.get(position).get("select"))) {
                    iv_image.setImageResource(R.mipmap.xxwei);
                }

                // The distance runs from the PTlat/PTlng preferences to the row; when both are
                // empty the text stays "0". Example: 842.5 m shows "842.50m", and 1534.2 m shows
                // "1.53km" after dividing by 1000.
                String PTlat = PreferenceUtil.getStringValue(NewAddressActivity.this, "PTlat");
                String PTlng = PreferenceUtil.getStringValue(NewAddressActivity.this, "PTlng");
                String strjilu = "0";
                if ("".equals(PTlat) && "".equals(PTlng)) {
                } else {
                    // Argument order does not change the result, because the spherical formula in
                    // getDistance is symmetric in its two points.
                    double JULI = getDistance(Double.parseDouble(datas.get(position).get("lat")), Double.parseDouble(datas.get(position).get("lng")), Double.parseDouble(PTlat), Double.parseDouble(PTlng));
                    if (JULI >= 1000) {
                        strjilu = String.format("%.2fkm", JULI / 1000);
                    } else {
                        strjilu = String.format("%.2fm", JULI);
                    }
                }
                if (page == 0) {
                    // Nearby rows keep the place name in "name" and its address in "address".
                    tv_addresss.setText(map.get("name"));
                    tv_addresss_detail.setText(strjilu + " | " + map.get("address"));
                    // Tapping a row makes it the selection: the header shows its name and address,
                    // dianji = 1 makes the next reverse geocode result be dropped so it cannot
                    // replace this choice, and addMarker1 recenters the map and sets the returned
                    // coordinate.
                    ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_address.setText(datas.get(position).get("name"));
                            tv_address_detail.setText(datas.get(position).get("address"));
                            dianjimLatitude = Double.parseDouble(datas.get(position).get("lat"));
                            dianjimLongitude = Double.parseDouble(datas.get(position).get("lng"));
                            tv_dingwei.setText("当前位置: " + datas.get(position).get("name"));
                            dianji = 1;
                            addMarker1();

                        }
                    });
                    // The icon posts this place as a favourite through cancel, which flips select
                    // only after the server answers with code "1".
                    iv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel(datas.get(position).get("lng"), datas.get(position).get("lat"), datas.get(position).get("name"), datas.get(position).get("address"), iv_image, position);
                        }
                    });
                } else if (page == 1) {
                    tv_addresss.setText(map.get("addressname"));
                    tv_addresss_detail.setText(strjilu + " | " + map.get("address"));
                    iv_image.setImageResource(R.mipmap.xx);
                    ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_address.setText(datas.get(position).get("addressname"));
                            tv_address_detail.setText(datas.get(position).get("address"));
                            dianjimLatitude = Double.parseDouble(datas.get(position).get("lat"));
                            dianjimLongitude = Double.parseDouble(datas.get(position).get("lng"));
                            dianji = 1;
                            addMarker1();
                            tv_dingwei.setText("当前位置: " + datas.get(position).get("addressname"));
                        }
                    });
                    // The icon removes the favourite on the server by its id; changyong drops the
                    // row only after the server confirms.
                    iv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changyong(datas.get(position).get("id"), position);
                        }
                    });
                }
            }
        };
        rv_new_address.setAdapter(adapter);
        // Gestures stay off until the first location fix; havelat and nolat turn them back on
        // inside their location callbacks.
        mMapView.getMap().getUiSettings().setAllGesturesEnabled(false);
        // Every known type takes the same route: havelat when both the lats and lngs extras differ
        // from "", otherwise nolat. An absent extra also differs from "", so it takes havelat. Any
        // other type calls neither, so baiduMap stays unset and gestures stay off.
        if("1".equals(getIntent().getStringExtra("type"))){
            if (!"".equals(getIntent().getStringExtra("lats")) && !"".equals(getIntent().getStringExtra("lngs"))){
                havelat();
            }else {
                nolat();
            }
        }else if("2".equals(getIntent().getStringExtra("type"))){
            if (!"".equals(getIntent().getStringExtra("lats")) && !"".equals(getIntent().getStringExtra("lngs"))){
                havelat();
            }else {
                nolat();
            }
        }else if("3".equals(getIntent().getStringExtra("type"))){
            if (!"".equals(getIntent().getStringExtra("lats")) && !"".equals(getIntent().getStringExtra("lngs"))){
                havelat();
            }else {
                nolat();
            }
        }else if("4".equals(getIntent().getStringExtra("type"))){
            if (!"".equals(getIntent().getStringExtra("lats")) && !"".equals(getIntent().getStringExtra("lngs"))){
                havelat();
            }else {
                nolat();
            }
        }else if("5".equals(getIntent().getStringExtra("type"))){
            if (!"".equals(getIntent().getStringExtra("lats")) && !"".equals(getIntent().getStringExtra("lngs"))){
                havelat();
            }else {
                nolat();
            }
        }

        // While a finger moves, the parent views are told not to intercept, so a drag pans the
        // map; on up or cancel they may intercept again. Returning false lets the map still handle
        // every event itself.
        mMapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // After each edit the text becomes keyword and a city POI search starts, with results
        // arriving in onGetPoiResult. ss = 2 makes that handler move the map to the first hit and
        // makes the next reverse geocode result be dropped.
        et_shuosuo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 || s != null) {
                    keyword = String.valueOf(s);
                    mSearch = GeoCoder.newInstance();
                    mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
                    searchInCity(mLatitude, mLongitude);
                    ss = 2;
                }
            }
        });


        // Tapping the box opens NearbyActivity with request code 111 and the caller's city; the
        // pick comes back in onActivityResult. This is refused while the header still shows the
        // locating placeholder.
        et_shuosuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("正在定位中...".equals(tv_address.getText().toString().trim())) {
                    toastShort("正在定位，请稍等");
                } else {
                    Intent intent = new Intent(NewAddressActivity.this, NearbyActivity.class);
                    intent.putExtra("city", getIntent().getStringExtra("city"));
                    intent.putExtra("join", "1");
                    intent.putExtra("hittxt", "请输入" + getIntent().getStringExtra("titles") + "，例如小区，大厦名称");
                    startActivityForResult(intent, 111);
                }
            }
        });
    }



    /**
     * Sets mLocationClient up for one high-accuracy fix (scan span 0) in bd09ll coordinates with
     * address, direction and GPS enabled, then starts it; mLocationClient must already be
     * assigned.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型：百度经纬度坐标
        option.setScanSpan(0);//设置定位请求的间隔，0表示单次定位
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setNeedDeviceDirect(true);//设置需要设备方向结果
        option.setOpenGps(true);//设置使用gps
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Used when the caller passed coordinates. Hooks the map listeners, then asks LocationFaceUtil
     * for one fix; when it arrives the map centers on the caller's lats and lngs rather than on
     * the fix, and that point is reverse geocoded. isoneding = "2" makes that reverse result
     * restore the caller's address text.
     */
    private void havelat() {
        Log.e("mMapView", "mMapView=" + mMapView + ",mSearch=" + mSearch + ",baiduMap=" + baiduMap);
        isoneding = "2";
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
        final LocationFaceUtil instance = LocationFaceUtil.getInstance();
        // completeLis dereferences baiduMap, so it must run after the assignment above.
        completeLis();
        instance.init(this, new LocationFace() {
            @Override
            public void locationResult(BDLocation location) {
                // Stopping and dropping the shared client makes this a one-shot fix; another fix
                // needs a new init call.
                instance.mLocationClient.stop();
                instance.mLocationClient = null;
                mMapView.getMap().getUiSettings().setAllGesturesEnabled(true);
                // If a row was tapped before the fix arrived (dianji = 1), the fix is ignored so
                // the tapped choice stands.
                if (dianji != 1) {
                    bdLocation = location;
                    // jiazai is "1" on the first fix, so the caller's point is used; the target
                    // check below then moves jiazai to "2".
                    if ("1".equals(jiazai)) {
                        dianjimLatitude = Double.parseDouble(getIntent().getStringExtra("lats"));
                        dianjimLongitude = Double.parseDouble(getIntent().getStringExtra("lngs"));
                        // The header starts from the caller's address and addressname extras until
                        // the reverse geocode result arrives.
                        tv_dingwei.setText("当前位置2: " + getIntent().getStringExtra("address"));
                        tv_address_detail.setText(getIntent().getStringExtra("addressname"));
                        tv_address.setText(getIntent().getStringExtra("address"));
                        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                        baiduMap.setTrafficEnabled(false);
                        // The zoom-only status sets zoom 16 and keeps the old center; the animate
                        // call then moves the map to the caller's point.
                        MapStatus mMapStatus = new MapStatus.Builder().zoom(16).build();
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                        baiduMap.setMapStatus(mMapStatusUpdate);
                        LatLng latLng = new LatLng(dianjimLatitude, dianjimLongitude);
                        mLatitude = dianjimLatitude;
                        mLongitude = dianjimLongitude;
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                        baiduMap.animateMapStatus(u);
                        // The check passes for any target, since a LatLng never equals a String,
                        // so jiazai always becomes "2" here. The reverse geocode below uses the
                        // caller's point, not this target.
                        LatLng latlng = baiduMap.getMapStatus().target;
                        if (latlng != null || !"".equals(latlng)) {
                            jiazai = "2";
                        }
                        System.err.println("*****************lat = " + latlng.latitude);
                        System.err.println("*****************lng = " + latlng.longitude);
                        ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
                        mReverseGeoCodeOption.location(latLng);
                        mSearch.reverseGeoCode(mReverseGeoCodeOption);
                        mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
                    } else {
                        StringBuffer sb = new StringBuffer();
                        sb.append(bdLocation.getDistrict() + bdLocation.getStreet() + bdLocation.getStreetNumber());
                        StringBuffer sb2 = new StringBuffer();
                        sb2.append(bdLocation.getCity() + bdLocation.getDistrict() + bdLocation.getStreet() + bdLocation.getStreetNumber());
                        Log.e("bdLocationbdLocation", bdLocation.toString());
                        if (bdLocation != null && bdLocation.getPoiList().size() > 0) {
                            if (!address.equals(bdLocation.getPoiList().get(0).getName())){
                                if ("1".equals(jiazai)) {
                                    tv_dingwei.setText("当前位置: " + bdLocation.getPoiList().get(0).getName());
                                    tv_address_detail.setText(addressb);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Used when there are no caller coordinates, and by the locate button. Asks LocationFaceUtil
     * for one fix; when it arrives the map centers on the fix, or on the saved selected city when
     * that differs from the located city. In the first case the map target is then reverse
     * geocoded to fill the header and the nearby list.
     */
    private void nolat() {
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
        completeLis();
        final LocationFaceUtil instance = LocationFaceUtil.getInstance();
        instance.init(this, new LocationFace() {
            @Override
            public void locationResult(BDLocation location) {
                instance.mLocationClient.stop();
                instance.mLocationClient = null;
                if (dianji != 1) {
                    // bdLocation is set before addMarker1 or addMarker run, because both return
                    // early while it is null.
                    bdLocation = location;

                    // Errors in this block, such as an empty POI list or an unparsable saved
                    // coordinate, are printed and the normal path below continues.
                    try {
                        String dcity = PreferenceUtil.getStringValue(NewAddressActivity.this, "city");
                        String scity = PreferenceUtil.getStringValue(NewAddressActivity.this, "selectcity");
                        Log.e("发货scityscityscity", dcity + scity);
                        // When the saved city and selectcity hold two different non-empty values,
                        // the map centers on selectcitylat/selectcitylng and the method returns
                        // without a reverse geocode. Equal or empty values fall through.
                        if (!dcity.equals(scity) && !"".equals(dcity) && !"".equals(scity)) {
                            Log.e("addMarker1", dcity + scity);
                            dianjimLatitude = Double.parseDouble(PreferenceUtil.getStringValue(NewAddressActivity.this, "selectcitylat"));
                            dianjimLongitude = Double.parseDouble(PreferenceUtil.getStringValue(NewAddressActivity.this, "selectcitylng"));
                            addMarker1();
                            mMapView.getMap().getUiSettings().setAllGesturesEnabled(true);
                            return;
                        } else {
                            Log.e("bdLocation", bdLocation.getPoiList().get(0).getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    StringBuffer sb = new StringBuffer();
                    sb.append(bdLocation.getDistrict() + bdLocation.getStreet() + bdLocation.getStreetNumber());
                    StringBuffer sb2 = new StringBuffer();
                    sb2.append(bdLocation.getCity() + bdLocation.getDistrict() + bdLocation.getStreet() + bdLocation.getStreetNumber());
                    // The header shows the fix's first POI only when its name differs from the
                    // last stored address and jiazai is still "1"; addressb is the detail text
                    // from the last reverse geocode.
                    if (bdLocation != null && bdLocation.getPoiList().size() > 0) {
                        if (!address.equals(bdLocation.getPoiList().get(0).getName())) {
                            if ("1".equals(jiazai)) {
                                tv_dingwei.setText("当前位置: " + bdLocation.getPoiList().get(0).getName());
                                tv_address_detail.setText(addressb);
                            }
                        }

                    }
                }
                // The map recenters on the fix only while jiazai is "1"; the locate button resets
                // it to "1" before calling nolat.
                if ("1".equals(jiazai)) {
                    addMarker();
                }
                // The reverse geocode uses the map's current target rather than the fix
                // coordinates, and its result fills the header and the list.
                LatLng latlng = baiduMap.getMapStatus().target;
                if (latlng != null || !"".equals(latlng)) {
                    jiazai = "2";
                }
                System.err.println("*****************lat = " + latlng.latitude);
                System.err.println("*****************lng = " + latlng.longitude);
                LatLng mLatLng = new LatLng(latlng.latitude, latlng.longitude);
                ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
                mReverseGeoCodeOption.location(mLatLng);
                mSearch.reverseGeoCode(mReverseGeoCodeOption);
                mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
                mMapView.getMap().getUiSettings().setAllGesturesEnabled(true);
            }
        });
    }


    /**
     * Puts an entry at the front of the search history stored as JSON under sousou_data. Older
     * entries with the same name are dropped, so a repeated name moves to the front.
     */
    private void savehois(HashMap<String, String> datas) {
        try {
            ArrayList<HashMap<String, String>> arrayList_d = new ArrayList<>();
            Log.i("devlog", "33333333333++: " + datas);
            // An empty detail or name is stored as a fixed placeholder. Every caller in this class
            // fills both keys from trimmed view text, so neither value is null.
            if (datas.get("detailed_address").isEmpty())
                datas.put("detailed_address", "无");
            if (datas.get("name").isEmpty())
                datas.put("name", "无");
            arrayList_d.add(datas);
            // The history is written as a JSON array and read back with JSONArray. If that parse
            // fails, the catch wipes the history.
            if (PreferenceUtil.getStringValue(this, "sousou_data").isEmpty())
                PreferenceUtil.setStringValue(this, "sousou_data", new JSONArray(arrayList_d).toString());
            else {
                JSONArray data = new JSONArray(PreferenceUtil.getStringValue(this, "sousou_data"));
                if (data.length() > 0) {
                    for (int i = 0; data.length() > i; i++) {
                        JSONObject jsonObject = data.optJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Only the name is compared; an old entry with a different name but the
                        // same coordinates is kept.
                        if (!datas.get("name").equals(jsonObject.optString("name"))) {
                            map.put("detailed_address", jsonObject.optString("detailed_address"));
                            map.put("name", jsonObject.optString("name"));
                            map.put("lat", jsonObject.optString("lat"));
                            map.put("lng", jsonObject.optString("lng"));
                            arrayList_d.add(map);
                        }
                    }
                    // The list is capped by removing index 19 once it holds 20 or more. Example:
                    // the new entry plus 19 kept entries is 20, so index 19 goes and 19 are
                    // stored; with 20 kept entries, 21 becomes 20.
                    if (arrayList_d.size() >= 20)
                        arrayList_d.remove(19);
                    Log.i("arrayList_d", "arrayList_d++: " + arrayList_d);
                    PreferenceUtil.setStringValue(this, "sousou_data", new JSONArray(arrayList_d).toString());
                    Log.i("devlog", "sousou_datasousou_data++: " + PreferenceUtil.getStringValue(this, "sousou_data"));
                }
            }
        } catch (JSONException e) {
            PreferenceUtil.setStringValue(this, "sousou_data", "");
            e.printStackTrace();
        }

    }


    //获取数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the pick from NearbyActivity (request 111). diansousou = 1 keeps the next
        // reverse geocode from overwriting the header with its first POI, and addMarker1 moves the
        // map to the picked point and sets mLatitude and mLongitude. A missing lat or lng makes
        // parseDouble throw.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            tv_address.setText(name);
            tv_address_detail.setText(data.getStringExtra("detailed_address"));
            dianjimLatitude = Double.parseDouble(data.getStringExtra("lat"));
            dianjimLongitude = Double.parseDouble(data.getStringExtra("lng"));
            tv_dingwei.setText("当前位置: " + name);
            diansousou = 1;
            addMarker1();
        }
    }


    //搜索数据
    private void searchInCity(double latitude, double longitude) {
        // Each call creates a new PoiSearch with this activity as listener, so results arrive in
        // onGetPoiResult. The city comes from PTcity, which reverse geocode results save, with a
        // fixed city as fallback, and the first page of up to 20 POIs is requested.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        String PTcity = PreferenceUtil.getStringValue(this, "PTcity");
        if (PTcity.isEmpty())
            PTcity = "东莞市";
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        poiCitySearchOption.keyword(keyword);
        toastShort(keyword);
        poiCitySearchOption.city(PTcity);
        poiCitySearchOption.pageNum(0);// 分页编号
        poiCitySearchOption.pageCapacity(20);
        poiCitySearchOption.keyword(keyword);
        mPoiSearch.searchInCity(poiCitySearchOption);
    }

    /**
     * Confirm path for type 3, with no field checks. Saves history, then returns address (title),
     * addressname (detail), ceng (door number), name, phone and mLatitude/mLongitude as strings;
     * for example 22.5 becomes "22.5".
     */
    private void enterSell() {
        HashMap<String, String> map = new HashMap<>();
        map.put("detailed_address", tv_address_detail.getText().toString().trim());
        map.put("name", tv_address.getText().toString().trim());
        map.put("lat", "" + mLatitude);
        map.put("lng", "" + mLongitude);
        savehois(map);
        Intent intent = new Intent();
        intent.putExtra("address", tv_address.getText().toString().trim());
        intent.putExtra("addressname", tv_address_detail.getText().toString().trim());
        intent.putExtra("ceng", et_address_door_card.getText().toString().trim());
        intent.putExtra("name", et_name.getText().toString().trim());
        intent.putExtra("phone", et_phone.getText().toString().trim());
        intent.putExtra("lat", "" + mLatitude);
        intent.putExtra("lng", "" + mLongitude);
        Log.e("发货", "" + mLatitude + mLongitude);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Confirm path for type 1, with the same fields and behaviour as enterSell and also no checks.
     */
    private void enterBuy() {
        HashMap<String, String> map = new HashMap<>();
        map.put("detailed_address", tv_address_detail.getText().toString().trim());
        map.put("name", tv_address.getText().toString().trim());
        map.put("lat", "" + mLatitude);
        map.put("lng", "" + mLongitude);
        savehois(map);
        Intent intent = new Intent();
        intent.putExtra("address", tv_address.getText().toString().trim());
        intent.putExtra("addressname", tv_address_detail.getText().toString().trim());
        intent.putExtra("ceng", et_address_door_card.getText().toString().trim());
        intent.putExtra("name", et_name.getText().toString().trim());
        intent.putExtra("phone", et_phone.getText().toString().trim());
        intent.putExtra("lat", "" + mLatitude);
        intent.putExtra("lng", "" + mLongitude);
        Log.e("发货", "" + mLatitude + mLongitude);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Confirm path for types 2 and 4. It needs a non-empty door number. The phone check passes
     * when the field has text or when the phone extra is anything other than "", an absent extra
     * included, so a prefilled phone still passes after the field is cleared.
     */
    private void enter() {
        if (!"".equals(et_address_door_card.getText().toString()) && !(et_address_door_card == null)) {
            if ((!(et_phone == null) && (!"".equals(et_phone.getText().toString()) || !"".equals(getIntent().getStringExtra("phone"))))) {
                HashMap<String, String> map = new HashMap<>();
                map.put("detailed_address", tv_address_detail.getText().toString().trim());
                map.put("name", tv_address.getText().toString().trim());
                map.put("lat", "" + mLatitude);
                map.put("lng", "" + mLongitude);
                savehois(map);
                Intent intent = new Intent();
                intent.putExtra("address", tv_address.getText().toString().trim());
                intent.putExtra("ceng", et_address_door_card.getText().toString().trim());
                intent.putExtra("name", et_name.getText().toString().trim());
                intent.putExtra("phone", et_phone.getText().toString().trim());
                intent.putExtra("addressname", tv_address_detail.getText().toString().trim());
                intent.putExtra("lat", "" + mLatitude);
                intent.putExtra("lng", "" + mLongitude);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                toastShort("收货人手机号不能为空!");
            }
        } else {
            toastShort("门牌号不能为空!");
        }
    }


    @Override
    public void regUIEvent() {
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Confirm is refused while the header shows the locating placeholder. After that, type 1
        // uses enterBuy, type 3 enterSell, types 2 and 4 enter, and type 5 returns
        // detailed_address and name from the header plus ceng, addressname and coordinates without
        // the contact fields. Any other type does nothing.
        tv_login_public_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("正在定位中...".equals(tv_address.getText().toString().trim())) {
                    toastShort("正在定位中...");
                } else {
                    if ("1".equals(getIntent().getStringExtra("type"))) {

                        enterBuy();
                    } else if ("2".equals(getIntent().getStringExtra("type"))) {

                        enter();
                    } else if ("3".equals(getIntent().getStringExtra("type"))) {

                        enterSell();
                    } else if ("4".equals(getIntent().getStringExtra("type"))) {

                        enter();
                    } else if ("5".equals(getIntent().getStringExtra("type"))) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("detailed_address", tv_address_detail.getText().toString().trim());
                        map.put("name", tv_address.getText().toString().trim());
                        map.put("lat", "" + mLatitude);
                        map.put("lng", "" + mLongitude);
                        savehois(map);
                        Intent intent = new Intent();
                        intent.putExtra("detailed_address", tv_address_detail.getText().toString().trim());
                        intent.putExtra("name", tv_address.getText().toString().trim());
                        intent.putExtra("lat", "" + mLatitude);
                        intent.putExtra("ceng", et_address_door_card.getText().toString().trim());
                        intent.putExtra("lng", "" + mLongitude);
                        intent.putExtra("addressname", tv_address_detail.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            }
        });
        // page = 1 is set before shoucang, so the adapter binds the fetched rows as favourites.
        ll_often_used_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v_near.setVisibility(View.GONE);
                v_often_used_address.setVisibility(View.VISIBLE);
                tv_often_used_address.setTextColor(getResources().getColor(R.color.orange));
                tv_near.setTextColor(getResources().getColor(R.color.text_color));
                page = 1;
                shoucang();
            }
        });
        // Switching to nearby reverse geocodes lats and lngs so onGetReverseGeoCodeResult rebuilds
        // the list; with lats still null nothing is requested.
        ll_near.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                v_near.setVisibility(View.VISIBLE);
                v_often_used_address.setVisibility(View.GONE);
                tv_often_used_address.setTextColor(getResources().getColor(R.color.text_color));
                tv_near.setTextColor(getResources().getColor(R.color.orange));
                mSearch = GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
                if (lats != null) {
                    LatLng mLatLng = new LatLng(lats, lngs);
                    ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
                    mReverseGeoCodeOption.location(mLatLng);
                    mSearch.reverseGeoCode(mReverseGeoCodeOption);
                    mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
                }

            }
        });
        // Restarts locating: jiazai = "1" lets nolat recenter on the new fix, and the placeholder
        // blocks confirm and search until a result replaces the header.
        btn_dinwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jiazai = "1";
                tv_dingwei.setText("正在定位中...");
                tv_address_detail.setText("");
                tv_address.setText("正在定位中...");
                nolat();
            }
        });
    }

    /**
     * Must run after baiduMap is set. During a move, mLatitude and mLongitude follow the map
     * center, so a drag changes what confirm returns. When the move finishes the center is reverse
     * geocoded, and the flags in onGetReverseGeoCodeResult decide how much of that result is
     * applied.
     */
    public void completeLis() {
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LatLng latlng = baiduMap.getMapStatus().target;
                // Passes for any target, so jiazai is "2" after the first finished move and nolat
                // stops recentering on fixes until the locate button resets it.
                if (latlng != null || !"".equals(latlng)) {
                    jiazai = "2";
                }
                System.err.println("*****************lat = " + latlng.latitude);
                System.err.println("*****************lng = " + latlng.longitude);
                LatLng mLatLng = new LatLng(latlng.latitude, latlng.longitude);
                ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
                mReverseGeoCodeOption.location(mLatLng);
                mSearch.reverseGeoCode(mReverseGeoCodeOption);
                mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                LatLng latlng = baiduMap.getMapStatus().target;
                mLatitude = latlng.latitude;
                mLongitude = latlng.longitude;
            }
        });
    }

    /**
     * Centers the map at zoom 16 on dianjimLatitude/dianjimLongitude and makes that the returned
     * coordinate. It does nothing before the first fix, because bdLocation is still null then.
     * clear() removes every overlay on the map.
     */
    private void addMarker1() {
        if (bdLocation == null || mMapView == null) {
            return;
        }
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        MapStatus mMapStatus = new MapStatus.Builder().zoom(16).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
        this.mLatitude = dianjimLatitude;
        this.mLongitude = dianjimLongitude;
        LatLng latLng = new LatLng(dianjimLatitude, dianjimLongitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
        new MarkerOptions().position(latLng).icon(bitmap).draggable(true);
        baiduMap.clear();
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(u);
    }

    /**
     * Same steps as addMarker1, but it centers on the last fix and makes that the returned
     * coordinate.
     */
    private void addMarker() {
        if (bdLocation == null || mMapView == null) {
            return;
        }
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        MapStatus mMapStatus = new MapStatus.Builder().zoom(16).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
        this.mLatitude = bdLocation.getLatitude();
        this.mLongitude = bdLocation.getLongitude();
        LatLng latLng = new LatLng(this.mLatitude, this.mLongitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
        new MarkerOptions().position(latLng).icon(bitmap).draggable(true);
        baiduMap.clear();
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(u);
        Log.e("addMarker", "mLatitude=" + mLatitude + ",mLongitude=" + mLongitude);
    }

    //    经纬度
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        Log.i("699", "地图覆盖++: " + result);
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(NewAddressActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        baiduMap.clear();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
        keyword = result.getAddress();
        searchInCity(result.getLocation().latitude, result.getLocation().longitude);
    }

    //反向地理编码结果：更新当前位置和附近地址列表
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        Log.e("结果", "diansousou=" + diansousou + "，page=" + page + ",ss=" + ss + ",isoneding=" + isoneding);
        if (dianji == 1 || ss == 2) {
            ss = 1;
            dianji = 0;
        } else {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                if (typel == 2) {
                    Toast.makeText(NewAddressActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
                    typel = 1;
                    return;
                }
                if (typel == 1) {
                    mSearch.geocode(new GeoCodeOption().city(bdLocation.getCity()).address(keyword));
                    typel = 2;
                }
            }
            try {
                isdingok = 1;
                PreferenceUtil.setStringValue(NewAddressActivity.this, "PTcity", result.getAddressDetail().city);
            } catch (Exception e) {
                return;
            }
            // Both buffers are only logged.
            StringBuffer sb = new StringBuffer();
            sb.append(result.getAddressDetail().district + result.getAddressDetail().street + result.getAddressDetail().streetNumber);
            StringBuffer sb2 = new StringBuffer();
            sb2.append(result.getAddressDetail().city + result.getAddressDetail().district + result.getAddressDetail().street + result.getAddressDetail().streetNumber);
            Log.e("StringBuffer", sb + "---1---2---" + sb2);
            if (result != null && result.getPoiList() != null && result.getPoiList().size() > 0) {
                // diansousou = 1 leaves a NearbyActivity pick in the header for this one result;
                // it is cleared right after.
                if (diansousou == 0) {
                    tv_address.setText(result.getPoiList().get(0).name);
                    lats = result.getPoiList().get(0).location.latitude;
                    lngs = result.getPoiList().get(0).location.longitude;
                    citys = result.getPoiList().get(0).city;
                    tv_address_detail.setText(result.getPoiList().get(0).address);
                    address = result.getPoiList().get(0).name;
                    addressb = result.getPoiList().get(0).address;
                    tv_dingwei.setText("当前位置: " + result.getPoiList().get(0).name);
                    tv_address_detail.setText(result.getPoiList().get(0).address);
                }
                diansousou = 0;
                // Only the nearby tab rebuilds datas. New rows start with select "0", and
                // shoucang2 then marks the favourites.
                if (page == 0) {
                    datas.clear();
                    for (int i = 0; i < result.getPoiList().size(); i++) {
                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("name", result.getPoiList().get(i).name);
                        maps.put("address", result.getPoiList().get(i).address);
                        maps.put("lng", String.valueOf(result.getPoiList().get(i).location.longitude));
                        maps.put("lat", String.valueOf(result.getPoiList().get(i).location.latitude));
                        maps.put("select", "0");
                        datas.add(maps);
                    }
                    adapter.notifyDataSetChanged();
                    shoucang2();
                }

                if (ss == 2) {
                    dianjimLatitude = result.getPoiList().get(0).location.longitude;
                    dianjimLongitude = result.getPoiList().get(0).location.longitude;
                    tv_dingwei.setText("当前位置: " + result.getPoiList().get(0).name);
                    addMarker1();
                }


                // After havelat, the first result with POIs puts the caller's address back into
                // the header over the first POI, then isoneding returns to "1".
                if ("2".equals(isoneding)) {
                    tv_address.setText(getIntent().getStringExtra("address"));
                    address = getIntent().getStringExtra("address");
                    addressb = getIntent().getStringExtra("addressname");
                    tv_dingwei.setText("当前位置: " + getIntent().getStringExtra("address"));
                    tv_address_detail.setText(getIntent().getStringExtra("addressname"));
                    isoneding = "1";
                }
            }
        }
    }

    @Override
    protected void onResume() {
        //在activity执行onResume时必须调用mMapView.onResume ()
        mMapView.onResume();
        // onPause destroys mSearch, so each resume creates a fresh GeoCoder with this activity as
        // listener.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        //在activity执行onPause时必须调用mMapView. onPause ()
        mSearch.destroy();
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the map view, then the latest GeoCoder if one exists.
        mMapView.onDestroy();
        if (mSearch != null) {
            Log.i("mSearch", "mSearch.destroy");
            mSearch.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void updateUI(Message msg) {

    }

    /**
     * Marks nearby rows as favourites where the favourite's addressname equals the name of the
     * row. It only sets "1" and never clears, because rows arrive freshly built with "0".
     */
    private void shoucang2() {
        String url = AppContext.Interface + "Member/myfavaddress";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        Log.i("devlog", "修改资料++: " + map);
        AppContext.LogInfo("map", map + "");
        // Requests the user's favourites with the stored token; the callback rebuilds datass and
        // marks the matching rows in datas.
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                datass.clear();
                AppContext.LogInfo("修改资料", object + "");
                JSONArray jsonArray = object.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("addressname", jsonObject.optString("addressname"));
                    map.put("address", jsonObject.optString("address"));
                    map.put("lat", jsonObject.optString("lat"));
                    map.put("lng", jsonObject.optString("lng"));
                    map.put("mapuid", jsonObject.optString("mapuid"));
                    datass.add(map);
                }


                for (int i = 0; i < datas.size(); i++) {
                    for (int j = 0; j < datass.size(); j++) {
                        if (datass.get(j).get("addressname").equals(datas.get(i).get("name"))) {
                            datas.get(i).put("select", "1");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the favourites tab: replaces datas with the server's favourite rows, each carrying the
     * id that changyong needs for removal.
     */
    private void shoucang() {
        String url = AppContext.Interface + "Member/myfavaddress";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        Log.i("devlog", "修改资料++: " + map);
        AppContext.LogInfo("map", map + "");
        aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                datas.clear();
                AppContext.LogInfo("修改资料", object + "");
                // A null response leaves the list empty instead of failing.
                JSONArray jsonArray = object == null ? new JSONArray() : object.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("addressname", jsonObject.optString("addressname"));
                    map.put("address", jsonObject.optString("address"));
                    map.put("lat", jsonObject.optString("lat"));
                    map.put("lng", jsonObject.optString("lng"));
                    map.put("mapuid", jsonObject.optString("mapuid"));
                    map.put("id", jsonObject.optString("id"));
                    datas.add(map);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts the place to the favourites endpoint. Once the server confirms, the callback flips the
     * row's select flag between "1" and "0".
     */
    private void cancel(String lng, String lat, String address, String addressname, final ImageView imageView, final int position) {
        String url = AppContext.Interface + "Member/addfavion";
        HashMap<String, String> map = new HashMap<>();
        // The caller passes the row's name then its address, so the name goes out as addressname
        // and the address as address, the same layout as the favourite rows shown on page 1.
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("addressname", address);
        map.put("address", addressname);
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        Log.i("devlog", "修改资料++: " + map);
        AppContext.LogInfo("map", map + "");
        aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                // A null response or a code other than "1" leaves the icon as it was.
                if (object == null || !"1".equals(object.optString("code"))) return;
                if ("1".equals(datas.get(position).get("select"))) {
                    datas.get(position).put("select", "0");
                } else if ("0".equals(datas.get(position).get("select"))) {
                    datas.get(position).put("select", "1");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes the row at the captured position once the server confirms.
     */
    private void changyong(String id, final int position) {
        String url = AppContext.Interface + "Member/canfavion";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getStringValue(this, "token"));
        // id comes from the favourite row as loaded by shoucang.
        map.put("id", id);
        Log.i("devlog", "修改资料++: " + map);
        AppContext.LogInfo("map", map + "");
        aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                if (object == null || !"1".equals(object.optString("code"))) return;
                datas.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    //    搜索
    @Override
    public void onGetPoiResult(PoiResult result) {
        Log.i("699", "初始化地图++: " + result);
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(NewAddressActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (result != null && result.getAllPoi() != null && result.getAllPoi().size() > 0) {
                if (array_address != null)
                    array_address.clear();
                array_address.addAll(result.getAllPoi());
                if (ss == 2) {
                    if (!"".equals(array_address.get(0).address)) {
                        dianjimLatitude = array_address.get(0).location.latitude;
                        dianjimLongitude = array_address.get(0).location.longitude;
                        tv_dingwei.setText("当前位置: " + array_address.get(0).name);
                        addMarker1();
                    } else {
                        toastShort("未找到结果");
                    }
                }

                // On the nearby tab the first POI becomes the header and the returned coordinate
                // (mLatitude, lats), and datas is rebuilt from all POIs; an empty first address
                // changes nothing. On the favourites tab the list is left alone and a not-found
                // toast shows.
                if (page == 0) {
                    if (!"".equals(array_address.get(0).address)) {
                        tv_address.setText(array_address.get(0).name);
                        citys = array_address.get(0).city;
                        mLatitude = array_address.get(0).location.latitude;
                        mLongitude = array_address.get(0).location.longitude;
                        lats = array_address.get(0).location.latitude;
                        lngs = array_address.get(0).location.longitude;
                        tv_address_detail.setText(array_address.get(0).address);
                        address = array_address.get(0).name;
                        addressb = array_address.get(0).address;
                        datas.clear();
                        for (int i = 0; i < array_address.size(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("name", array_address.get(i).name);
                            map.put("address", array_address.get(i).address);
                            map.put("lng", String.valueOf(array_address.get(i).location.longitude));
                            map.put("lat", String.valueOf(array_address.get(i).location.latitude));
                            map.put("select", "0");
                            datas.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    toastShort("未找到结果");
                }
                // Favourites are marked again after each successful search, on either tab.
                shoucang2();
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Replaced by each searchInCity call.
     */
    private PoiSearch mPoiSearch;

    /*
     *定位
     * */

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            baiduMap.setMapStatus(mMapStatusUpdate);
            if (mSearch != null) {

            }
            Log.i("699", "地图66666++: " + location.getLatitude() + "/" + location.getLongitude());
            // Two decimals keep steps of 0.01 degree, about 1.1 km of latitude, so list distances
            // inherit that rounding. Example: 22.54321 is saved as "22.54".
            PreferenceUtil.setStringValue(NewAddressActivity.this, "PTlat", String.format("%.2f", location.getLatitude()));
            PreferenceUtil.setStringValue(NewAddressActivity.this, "PTlng", String.format("%.2f", location.getLongitude()));
            // A fresh GeoCoder per fix; its result arrives in onGetReverseGeoCodeResult.
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(NewAddressActivity.this);
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
        }
    }


    /**
     * Great-circle distance in metres by the spherical law of cosines on a sphere of radius
     * 6378137 m. Example: two points 0.01 degree of latitude apart on one meridian give 0.01 ×
     * π/180 × 6378137 ≈ 1113.19 m, which the list shows as "1.11km".
     */
    private double getDistance(double endlat, double endlng, double startlat, double startlng) {
        double EARTH_RADIUS = 6378137.0;
        LatLng start = new LatLng(startlat, startlng);
        LatLng end = new LatLng(endlat, endlng);
        double radLat1 = (Math.PI / 180.0 * start.latitude);
        double radLat2 = (Math.PI / 180.0 * end.latitude);
        double radLng1 = (Math.PI / 180.0 * start.longitude);
        double radLng2 = (Math.PI / 180.0 * end.longitude);

        //距离计算（球面余弦公式）
        double distance = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)) * EARTH_RADIUS;

        AppContext.LogInfo("距离", String.format("%.2f", distance));

        return distance;
    }

    /**
     * Parses number and returns defaultValue on any failure, including null input, for which
     * parseDouble throws NullPointerException, or text such as "abc".
     */
    public static double convertToDouble(String number, double defaultValue) {
        double result = 0.0;
        try {
            result = Double.parseDouble(number);
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }
}
