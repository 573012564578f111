/*
 * Collects a delivery order on one screen: a Baidu map shows the device location, two pickers set
 * the sender and receiver, and a dialog sets category, price and weight. The sender starts as the
 * first nearby POI from the location fix; when the user drags the map, a reverse geocode of the
 * map centre replaces it. Each change of coordinates or weight calls getprice, whose reply sets
 * the fee, time and distance shown. Once both ends are known, a biking route search draws the
 * route and sets isguihua to "2", which stops later reverse geocodes from overwriting the sender.
 * The confirm button checks the fields and hands everything to ConfirmOrderActivity.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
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
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.GoodsDilog;
import com.lorlania.paotui.overlayutil.BikingRouteOverlay;
import com.lorlania.paotui.overlayutil.OverlayManager;
import com.lorlania.paotui.until.LocationFace;
import com.lorlania.paotui.until.LocationFaceUtil;
import com.lorlania.paotui.until.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the geocoder listener so reverse lookups started from completeLis come back to
 * onGetReverseGeoCodeResult.
 */
public class SendActivity extends MyBaseActivity implements OnGetGeoCoderResultListener{
	private TextureMapView mMapView = null;
	private RelativeLayout rl_fahuo, rl_shouhuo;
	private Button btn_cancel;
	private GoodsDilog dialog;
	private TextView tv_dangao, tv_money, tv_weight, tv_shou_address,
			tv_shou_phone, tv_dingwei,tv_fahuo,tv_phones,tv_price;
	/**
	 * shouhuo holds the point returned under request 555 and fahuo the point returned under
	 * request 111.
	 */
	private LatLng shouhuo, fahuo;
	private BaiduMap baiduMap;
	/**
	 * Filled by getCategoryList. Each row is a string map, and the first row added gets isxz "1"
	 * while the rest get "0". The same list object is handed to the dialog.
	 */
	private ArrayList<HashMap<String, String>> pingleiarray = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled by getPriceList with the same row layout as pingleiarray, minus the msg key.
	 */
	private ArrayList<HashMap<String, String>> pricearray = new ArrayList<HashMap<String, String>>();
	GeoCoder mSearch = null;
	RoutePlanSearch mSearch2 = null;
	private EditText ed_beizhu;
	private String name = "", phone = "";
	private double distance = 0;
	/**
	 * city starts at a fixed value until the first location fix overwrites it, and is passed to
	 * both address pickers. address is the POI name from the last reverse geocode; locationResult
	 * compares it with its own first POI.
	 */
	private String city = "深圳", give_time = "", address = "";
	private ImageView btn_dinwei, img_dingwei;
	/**
	 * weight is a string in kilograms, "5" until the dialog changes it, and is posted as "we" in
	 * getprice. isguihua stays "1" until a biking route is drawn, then "2".
	 */
	private String weight = "5", send_floor = "", send_name = "",
			send_names = "", send_phone = "", receipt_floor = "",
			receipt_name = "", receipt_phone = "", category, price, time,deail_address = "",isguihua = "1";
	/**
	 * Coordinates are kept as decimal strings because getprice posts them as they are and the
	 * confirm screen receives them joined as "lng,lat". They stay empty until a fix, a geocode or
	 * a picker sets them.
	 */
	private String fahuolng = "", fahuolat = "", shoulng = "", shoulat = "";
	BDLocation bdLocation;
	double mLatitude, mLongitude;
	private LocationFaceUtil mLocationFaceUtil;
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	private PlanNode stNode, enNode;
	/**
	 * start is the receiver point and end is the sender point. A route search starts only when
	 * both are non-null.
	 */
	private LatLng start, end;
	/**
	 * baseFare is parsed from the first "system" entry in getPriceList.
	 */
	private double sum1 = 0, sum2 = 0, sum11 = 0, sum22 = 0, baseFare = 0;
	private LinearLayout ll_shouhuo, ll_shouhuo2;
	private OnGetRoutePlanResultListener listener;
	/**
	 * jiazai is "1" until the first map gesture finishes, then "2". While it is "1", each location
	 * fix recentres the map and requests a quote. gongli is the distance string from the last
	 * quote, passed to PriceActivity.
	 */
	private String base_price = "", jiazai = "1",menpai = "",send_menpai = "",gongli;
	
	@Override
	public void updateUI(Message msg) {
	}

	
	/**
	 * Wires the views, starts both list requests, builds the bottom dialog, starts location
	 * updates and registers the map-gesture listener. The list requests are asynchronous, so the
	 * lists and the default category and price fill in later.
	 */
	@Override
	public void initUI() {
		
		setMyTitle("发布订单");
		aq.id(R.id.tv_right_text).visibility(View.VISIBLE);
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		aq.id(R.id.tv_right_text).visibility(View.VISIBLE).text("价格明细");
		tv_phones = viewId(R.id.tv_phones);
		ll_shouhuo = viewId(R.id.ll_shouhuo);
		ll_shouhuo2 = viewId(R.id.ll_shouhuo2);
		ll_shouhuo.setVisibility(View.GONE);
		ll_shouhuo2.setVisibility(View.VISIBLE);
		rl_fahuo = viewId(R.id.rl_fahuo);
		rl_shouhuo = viewId(R.id.rl_shouhuo);
		btn_cancel = viewId(R.id.btn_cancel);
		ed_beizhu = viewId(R.id.ed_beizhu);
		tv_dingwei = viewId(R.id.tv_dingwei);
		img_dingwei = viewId(R.id.img_dingwei);
		tv_shou_address = viewId(R.id.tv_shou_address);
		tv_shou_phone = viewId(R.id.tv_shou_phone);
		tv_fahuo = viewId(R.id.tv_fahuo);
		tv_price = viewId(R.id.tv_price);	//运费
		btn_dinwei = viewId(R.id.btn_dinwei);
		send_name = getIntent().getStringExtra("name");
		send_phone = getIntent().getStringExtra("phone");
		tv_phones.setText(send_phone);
		getCategoryList();
		getPriceList();
		// When the user confirms the dialog, it copies category, price and weight into the fields
		// and labels, then requests a new quote because weight is part of the fee request.
		dialog = new GoodsDilog(this, pingleiarray, pricearray,new GoodsDilog.ExitCallback() {
			@Override
			public void exitApp(String categorys, String prices,String weights) {
				category = categorys;
				price = prices;
				weight = weights;
				tv_dangao.setText(category);
				tv_money.setText(price);
				tv_weight.setText(weight + "公斤");
				getprice();
			}
		});
		// Stretches the dialog to the full display width and pins it to the bottom edge with no
		// vertical offset.
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.take_photo_anim);// 添加动画
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = window.getAttributes();
		// 获取手机屏幕宽度
		Display d = window.getWindowManager().getDefaultDisplay();
		// 设置dialog的宽度为当前手机屏幕的宽度
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}
		window.setAttributes(wlp);
		// These views are found only after the dialog is built. The dialog callback reads them
		// only when it fires later, so the order is safe.
		tv_dangao = viewId(R.id.tv_dangao);
		tv_money = viewId(R.id.tv_money);
		tv_weight = viewId(R.id.tv_weight);

		mMapView = (TextureMapView) viewId(R.id.bmapView);	
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		LocationFaceUtil instance = LocationFaceUtil.getInstance();
		// Runs on each location fix. It copies the fix into the sender coordinates and city, then
		// fills the sender text from the first POI, and only when the fix has at least one POI.
		instance.init(this, new LocationFace() {
			
			@Override
			public void locationResult(BDLocation location) {
				bdLocation = location;
				// Recentres the map only while jiazai is "1", so fixes arriving after the user has
				// dragged the map do not move it back.
				if("1".equals(jiazai)){	//如果是1就执行addMarker();
					addMarker();
				}
				
				fahuolng = String.valueOf(bdLocation.getLongitude());
				fahuolat = String.valueOf(bdLocation.getLatitude());
				city = location.getCity();
				StringBuffer buffer = new StringBuffer();
				buffer.append(bdLocation.getDistrict() + bdLocation.getStreet()
						+ bdLocation.getStreetNumber());
				StringBuffer buffer2 = new StringBuffer();
				buffer2.append(bdLocation.getCity() + bdLocation.getDistrict()
						+ bdLocation.getStreet()
						+ bdLocation.getStreetNumber());
				if (bdLocation != null
						&& bdLocation.getPoiList().size() > 0) {
					// If the POI matches the last reverse-geocoded name, the sender text is
					// refreshed without a new quote.
					if (address.equals(bdLocation.getPoiList().get(0).getName())) {
						tv_dingwei.setText("当前位置: "
								+ bdLocation.getPoiList().get(0).getName());
						tv_shou_address.setText(name);
						tv_fahuo.setText(bdLocation.getPoiList().get(0).getName());
					} else {
						// Before any drag, the POI name becomes the sender and a quote is
						// requested. After a drag, the reverse-geocoded address stays as the
						// sender label.
						if("1".equals(jiazai)){
							tv_dingwei.setText("当前位置: "
									+ bdLocation.getPoiList().get(0).getName());
							tv_shou_address.setText(name);
							tv_fahuo.setText(bdLocation.getPoiList().get(0).getName());
							getprice(); //调用运费
						}else{
							tv_dingwei.setText("当前位置: " + address);
							tv_shou_address.setText(name);
							tv_fahuo.setText(address);
						}
					} 
				}
			}
		});
		this.completeLis();
		
	}
	
	/**
	 * Returns without effect until a fix and the map exist. Otherwise it sets zoom 16, clears
	 * every overlay on the map (including a drawn route), and animates the centre to the last fix.
	 */
	private void addMarker() {
		if (bdLocation == null || mMapView == null || baiduMap == null)
			return;
		baiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置普通地图
			}
		});
		baiduMap.setTrafficEnabled(false);// 是否显示交通图
		MapStatus mMapStatus = new MapStatus.Builder().zoom(16)// 缩放
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);// 定义地图状态
		baiduMap.setMapStatus(mMapStatusUpdate);// 改变地图状态
		mLatitude = bdLocation.getLatitude();
		mLongitude = bdLocation.getLongitude();
		// 定位图标
		LatLng latLng = new LatLng(mLatitude, mLongitude);
		BitmapDescriptor descriptor = BitmapDescriptorFactory
				.fromResource(R.mipmap.weizhi);
		MarkerOptions options = new MarkerOptions().position(latLng)
				.icon(descriptor);
		options.draggable(true);
		baiduMap.clear();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		baiduMap.animateMapStatus(u);

	}

	@Override
	public void regUIEvent() {
		// Opens the price breakdown with both coordinate pairs, the quoted distance and the fee
		// currently shown.
		aq.id(R.id.tv_right_text).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendActivity.this,
						PriceActivity.class);
				intent.putExtra("fahuolng", fahuolng);
				intent.putExtra("fahuolat", fahuolat);
				intent.putExtra("shoulng", shoulng);
				intent.putExtra("shoulat", shoulat);
				intent.putExtra("distance", gongli);
				intent.putExtra("price", tv_price.getText().toString());
				startActivity(intent);
			}
		});
		// Recentres on the last fix and shows the centre pin and label again, which the route
		// drawing hides.
		btn_dinwei.setOnClickListener(new OnClickListener() {	//定位
			@Override
			public void onClick(View v) {
				addMarker();
				tv_dingwei.setVisibility(View.VISIBLE);
				img_dingwei.setVisibility(View.VISIBLE);
			}
		});
		// Opens the address picker preloaded with the current sender data. Its result comes back
		// under request code 111.
		rl_fahuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendActivity.this,NewAddressActivity.class);
				intent.putExtra("address",tv_fahuo.getText().toString().trim());
				intent.putExtra("phone",send_phone);
				intent.putExtra("name",send_name);
				intent.putExtra("lngs", fahuolng);
				intent.putExtra("lats", fahuolat);
				intent.putExtra("city", city);
				intent.putExtra("type", "3");
				intent.putExtra("send_floor", send_floor);
				intent.putExtra("addressname", deail_address);
				startActivityForResult(intent, 111);
			}
		});
		// Same picker for the receiver. Its result comes back under request code 555.
		rl_shouhuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendActivity.this,NewAddressActivity.class);
				intent.putExtra("city", city);
				intent.putExtra("lngs", shoulng);
				intent.putExtra("lats", shoulat);
				intent.putExtra("address",tv_shou_address.getText().toString().trim());
				intent.putExtra("phone", phone);
				intent.putExtra("name", name);
				intent.putExtra("receipt_floor", receipt_floor);
				intent.putExtra("type", "4");
				intent.putExtra("addressname", deail_address);
				startActivityForResult(intent, 555);
			}
		});
		// All three goods labels open the same dialog.
		tv_dangao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		tv_money.setOnClickListener(new OnClickListener() {//Dialog
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		tv_weight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Checks category, then price, then receiver address, and shows a toast for the
				// first one that is empty. The sender address may be empty, in which case empty
				// sender address and position strings are sent.
				if (!"".equals(tv_dangao.getText().toString())
						&& tv_dangao.getText().toString() != null) {
					if (!"".equals(tv_money.getText().toString())
							&& tv_money.getText().toString() != null) {
						if(!"".equals(tv_shou_address.getText().toString()) && tv_shou_address.getText().toString() != null){
							Intent intent = new Intent(SendActivity.this,
									ConfirmOrderActivity.class);	
							
						if(!"".equals(tv_fahuo.getText().toString().trim()) && tv_fahuo.getText().toString().trim() != null){
							intent.putExtra("send_address",tv_fahuo.getText().toString().trim());
							intent.putExtra("send_position", fahuolng+","+fahuolat);
						}else{
							intent.putExtra("send_address","");
							intent.putExtra("send_position", "");
						}
						intent.putExtra("receipt_address",tv_shou_address.getText().toString().trim());
						intent.putExtra("category", tv_dangao.getText().toString().trim());
						intent.putExtra("price", tv_money.getText().toString().trim());
						intent.putExtra("weight", weight);
						intent.putExtra("remarks", ed_beizhu.getText().toString().trim());
						intent.putExtra("type", "2");
						intent.putExtra("receipt_position", shoulng+","+ shoulat);
						intent.putExtra("send_floor",send_floor);
						intent.putExtra("send_name",send_name);
						intent.putExtra("send_phone",send_phone);
						intent.putExtra("receipt_floor",receipt_floor);
						intent.putExtra("receipt_name",name);
						intent.putExtra("receipt_phone",phone);
						intent.putExtra("pay_price", tv_price.getText().toString().trim());
						intent.putExtra("give_time",time);
						intent.putExtra("shoulng", shoulng);
						intent.putExtra("shoulat", shoulat);
						// Four category names map to category_type "2"; any other category gets
						// "1".
						if("食品小吃".equals(tv_dangao.getText().toString().trim()) || "便利店".equals(tv_dangao.getText().toString().trim()) || "饮料".equals(tv_dangao.getText().toString().trim()) || "水果生鲜".equals(tv_dangao.getText().toString().trim())){
							intent.putExtra("category_type", "2");
						}else{
							intent.putExtra("category_type", "1");
						}
						startActivity(intent);
						// The activity finishes after handing off, so returning from the confirm
						// screen does not come back to this form.
						finish();
						}else{
							toastShort("请选择收货地址!");
						}
					} else {
						toastShort("请选择货品价格!");
					}
				} else {
					toastShort("请选择货品品类!");
				}

			}
		});
	}
	/**
	 * Formats the current time at a fixed UTC+8 offset, e.g. "2024-01-01 09:30:00" style, into
	 * give_time.
	 */
	private void time() {
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08")); // 设置北京时区
		give_time = dff.format(new Date());
		Log.e("121", "ee++: " + give_time);
	}

/**
 * Route overlay that draws the route's start (the receiver) with the shouhuo icon and its end (the
 * sender) with the fahuo icon.
 */
private class MyBikingRouteOverlay extends BikingRouteOverlay {
		
		public MyBikingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.shouhuo);
		}
		
		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.fahuo);
		}
		
	}
	
	
	/**
	 * Builds a listener that handles only biking results; the other route types are ignored. A new
	 * listener is created and stored in listener on each search.
	 */
	private OnGetRoutePlanResultListener initRouteListener() {
		listener = new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
			}
			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
			}
			@Override
			public void onGetMassTransitRouteResult(
					MassTransitRouteResult massTransitRouteResult) {
			}
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
			}
			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
			}
			@Override
			public void onGetBikingRouteResult(BikingRouteResult result) {
				// A null or failed result shows a toast and leaves the map and isguihua unchanged.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(SendActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Marks the route as planned, so later map drags no longer change the sender
					// through reverse geocoding.
					isguihua = "2";
					route = result.getRouteLines().get(0);
					MyBikingRouteOverlay overlay = new MyBikingRouteOverlay(
							baiduMap);
					routeOverlay = overlay;
					// Clears earlier overlays, draws the first route line, zooms to fit it, then
					// requests a fresh quote.
					baiduMap.clear();
					baiduMap.setOnMarkerClickListener(overlay);
					overlay.setData(result.getRouteLines().get(0));
					overlay.addToMap();
					overlay.zoomToSpan();
					getprice();
				}
			}
		};
		return listener;
	}
	
	/**
	 * Tracks map gestures. During a drag, the centre goes into mLatitude and mLongitude; when the
	 * gesture ends, the centre is reverse geocoded.
	 */
	public void completeLis() {
	baiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
				
			}
			/**
			 * 屏幕地图状态改变结束
			 * */
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				 LatLng latlng = baiduMap.getMapStatus().target;
			      
			      if (latlng != null || !"".equals(latlng)) {
			    	  // From here on, location fixes stop recentring the map, so the user's chosen
			    	  // centre is kept.
			    	  jiazai = "2";
					}
			      
			      System.err.println("*****************lat = "+ latlng.latitude);
			      System.err.println("*****************lng = "+ latlng.longitude);
			      LatLng mLatLng = new LatLng(latlng.latitude, latlng.longitude);
			      
			      //反地理查询，获取指定范围的信息
			      ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
			      mReverseGeoCodeOption.location(mLatLng);
			      // Uses the GeoCoder held in mSearch, which onResume replaces, so lookups go to
			      // the most recent instance.
			      mSearch.reverseGeoCode(mReverseGeoCodeOption);
			      mSearch.setOnGetGeoCodeResultListener(SendActivity.this);
			}
			
			/**
			 * 屏幕地图状态改变
			 * */
			@Override
			public void onMapStatusChange(MapStatus status) {
				Log.i("699", "onMapStatusChange+++: "+status);
				// Only records the live centre; no lookup runs until the gesture finishes.
				LatLng latlng = baiduMap.getMapStatus().target;
		
				mLatitude = latlng.latitude;
				mLongitude = latlng.longitude;
				
			}
		});
		
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Ignored once a route is drawn. Otherwise, a failed lookup shows a toast and a good one
		// makes the looked-up point the sender.
		if(!"2".equals(isguihua)){
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(SendActivity.this, "抱歉，未能找到结果",Toast.LENGTH_SHORT).show();
			} else {
				StringBuffer buffer = new StringBuffer();
				buffer.append(result.getAddressDetail().district
						+ result.getAddressDetail().street
						+ result.getAddressDetail().streetNumber);
				StringBuffer buffer2 = new StringBuffer();
				buffer2.append(result.getAddressDetail().city
						+ result.getAddressDetail().district
						+ result.getAddressDetail().street + result
						.getAddressDetail().streetNumber);
				// Name and detail address are taken from the first POI only when there is one. The
				// coordinates below are set either way.
				if (result != null	&& result.getPoiList() != null && result.getPoiList().size() > 0) {
					tv_fahuo.setText(result.getPoiList().get(0).name);
					tv_dingwei.setText("当前位置: " + result.getPoiList().get(0).name);
					address = result.getPoiList().get(0).name;
					deail_address = result.getPoiList().get(0).address;
				}
				// Setting end here means a later receiver pick can start a route search without
				// going through the sender picker.
				end = new LatLng(result.getLocation().latitude,
						result.getLocation().longitude);
				fahuolng = String.valueOf(result.getLocation().longitude);
				fahuolat = String.valueOf(result.getLocation().latitude);			
			}
		}
	}
	

	/**
	 * Handles the two picker results, matched by the request codes set in the click handlers. Any
	 * other result, or a cancelled pick, leaves the state unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == RESULT_OK) {
			deail_address = data.getStringExtra("addressname");
			tv_fahuo.setText(data.getStringExtra("address"));
			send_floor = data.getStringExtra("ceng");
			send_name = data.getStringExtra("name");
			// send_name is passed back into the sender picker and is what the confirm screen
			// receives.
			send_names = data.getStringExtra("name");
			send_phone = data.getStringExtra("phone");
			send_menpai = data.getStringExtra("menpai");
			// The picker must return lat and lng as numeric strings. A missing or non-numeric
			// value makes parseDouble throw before any coordinate is stored.
			double lat = Double.parseDouble(data.getStringExtra("lat"));
			double lng = Double.parseDouble(data.getStringExtra("lng"));
			Log.e("发货", data.getStringExtra("lat")+data.getStringExtra("lng"));
			fahuolng = data.getStringExtra("lng");
			fahuolat = data.getStringExtra("lat");
			getprice();//测运费
			fahuo = new LatLng(lat, lng);
			// The sender pick becomes the route end. A search runs only if a receiver has already
			// been picked; otherwise the centre pin and label stay visible.
			end = fahuo;
			if (start == null || end == null) {
				tv_dingwei.setVisibility(View.VISIBLE);
				img_dingwei.setVisibility(View.VISIBLE);
			} else {
				stNode = PlanNode.withLocation(start);
				enNode = PlanNode.withLocation(end);
				tv_dingwei.setVisibility(View.GONE);
				img_dingwei.setVisibility(View.GONE);
				mSearch2 = RoutePlanSearch.newInstance();
				mSearch2.setOnGetRoutePlanResultListener(initRouteListener());
				mSearch2.bikingSearch((new BikingRoutePlanOption().from(stNode).to(enNode)));
				
					
			}
		}
		// The receiver pick sets the contact fields shown on screen, then the receiver
		// coordinates, then a quote.
		if (requestCode == 555 && resultCode == RESULT_OK) {
			deail_address = data.getStringExtra("addressname");
			receipt_floor = data.getStringExtra("ceng");
			receipt_name = data.getStringExtra("name");
			name = data.getStringExtra("name"); 
			phone = data.getStringExtra("phone");
			menpai = data.getStringExtra("menpai");
			tv_shou_address.setText(data.getStringExtra("address"));
			tv_shou_phone.setText(phone);
			// Same numeric requirement on lat and lng as for the sender.
			double lat = Double.parseDouble(data.getStringExtra("lat"));
			double lng = Double.parseDouble(data.getStringExtra("lng"));
			shoulng = data.getStringExtra("lng");
			shoulat = data.getStringExtra("lat");
			getprice();
			shouhuo = new LatLng(lat, lng);
			if ("".equals(name) && name == null) {
				ll_shouhuo.setVisibility(View.GONE);
				ll_shouhuo2.setVisibility(View.VISIBLE);
			} else {
				ll_shouhuo.setVisibility(View.VISIBLE);
				ll_shouhuo2.setVisibility(View.GONE);
			}
			// The receiver becomes the route start. With a sender end from a pick or a reverse
			// geocode, a biking search from receiver to sender starts.
			start = shouhuo;
			if (start == null || end == null) {
				tv_dingwei.setVisibility(View.VISIBLE);
				img_dingwei.setVisibility(View.VISIBLE);
			} else {
				stNode = PlanNode.withLocation(start);
				enNode = PlanNode.withLocation(end);
				tv_dingwei.setVisibility(View.GONE);
				img_dingwei.setVisibility(View.GONE);
				mSearch2 = RoutePlanSearch.newInstance();
				mSearch2.setOnGetRoutePlanResultListener(initRouteListener());
				mSearch2.bikingSearch((new BikingRoutePlanOption().from(stNode).to(enNode)));
			}

		}
	}

	/**
	 * Posts type "1" to the category endpoint. On code "1", it appends one row per entry in
	 * data.category and shows the first name as the default category. An empty category array
	 * makes get(0) throw.
	 */
	private void getCategoryList() {//品类表
		String url = AppContext.Interface + "Common/getCategory";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("type", "1");
		Log.i("lll", "获取分类++: "+map);
		AppContext.LogInfo("map", map + "");
		aq.progress("正在提交...").ajax(url, map, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("获取分类", object + "");
						Log.i("lll", "获取分类++: "+object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONArray categoryList = object.optJSONObject("data")
										.optJSONArray("category");
								for (int i = 0; i < categoryList.length(); i++) {
									JSONObject object2 = categoryList
											.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("id", object2.optString("id"));
									map.put("name", object2.optString("name"));
									map.put("pid", object2.optString("pid"));
									map.put("msg", object2.optString("msg"));
									map.put("type", object2.optString("type"));
									// Only the first row ever added to the list is flagged isxz
									// "1".
									if (pingleiarray.size() == 0) {
										map.put("isxz", "1");
									} else {
										map.put("isxz", "0");
									}
									pingleiarray.add(map);
								}
								category = pingleiarray.get(0).get("name");
								tv_dangao.setText(category);
							} else {
								toastShort(object.optString("msg"));
							}
						}
					}
				});
	}

	/**
	 * Posts type "2" to the same endpoint. Rows from data.category become price choices, and the
	 * first "val" under data.system becomes the base fare and the initial fee text.
	 */
	private void getPriceList() {//价格表
		String url = AppContext.Interface + "Common/getCategory";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("type", "2");
		Log.i("lll", "获取分类++: "+map);
		AppContext.LogInfo("map", map + "");
		aq.progress("正在提交...").ajax(url, map, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("获取分类", object + "");
						Log.i("lll", "获取分类++: "+object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONObject jsonObject = object.optJSONObject("data");//获取到data对象
								JSONArray category = jsonObject.optJSONArray("category");
								JSONArray system = jsonObject.optJSONArray("system");
								for (int i = 0; i < category.length(); i++) {
									JSONObject object2 = category.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("id", object2.optString("id"));
									map.put("name", object2.optString("name"));
									map.put("pid", object2.optString("pid"));
									map.put("type", object2.optString("type"));
									if (pricearray.size() == 0) {
										map.put("isxz", "1");
									} else {
										map.put("isxz", "0");
									}
									pricearray.add(map);	//将map集合加入数组结合中
								}
								price = pricearray.get(0).get("name");//获取价格表 name
								// The same "val" string feeds base_price, the fee label and
								// baseFare. A non-numeric value makes parseDouble throw after the
								// label is already set.
								base_price = system.optJSONObject(0).optString("val");//底价
								tv_price.setText(system.optJSONObject(0).optString("val"));
								baseFare = Double.parseDouble(system.optJSONObject(0).optString("val"));
								tv_money.setText(price);
							} else {
								toastShort(object.optString("msg"));
							}
						}
					}
				});
	}

	/**
	 * Returns minutes as a two-decimal string: 60 for distances in (0, 5] km, otherwise 60 plus 30
	 * per 5 km beyond 5. For example, 15 km gives 60 + 10/5*30 = "120.00", and 0 km gives 60 +
	 * (-5)/5*30 = "30.00".
	 */
	private String getDeliveryTime(double dis) {
		double t = 60; // 1h
		if (!(dis > 0 && dis <= 5)) {
			t += (dis - 5) / 5 * 30; // add 1/2h per 5km
		}
		AppContext.LogInfo("送达时间", String.format("%.2f", t));
		return String.format("%.2f", t);
	}

	/**
	 * Adds a surcharge based on the current hour at UTC+8 and returns it with two decimals. Hours
	 * 22–23 add 8 and hours 0–7 add 15, so a total of 20 at 23:10 gives "28.00" and at 12:00 gives
	 * "20.00".
	 */
	private String onTimePeriod(double total) {
		int sth, stm, eth, etm, sth_2, stm_2, eth_2, etm_2;
		SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		String dt = dff.format(new Date());
		sth = 22;
		stm = 0;
		eth = 23;
		etm = 59;
		sth_2 = 0;
		stm_2 = 0;
		eth_2 = 7;
		etm_2 = 0;
		String[] dds = dt.split(":");
		int dhs = Integer.parseInt(dds[0]);
		int dms = Integer.parseInt(dds[1]);
		// In each hour range, all three inner branches add the same amount, so only the hour
		// decides the surcharge.
		if (dhs >= sth && dhs <= eth) {	//加8元
			if (dhs == sth && dms >= stm) {
				total += 8;
			} else if (dhs == eth && dms <= etm) {
				total += 8;
			} else {
				total += 8;
			}
		} else if (dhs >= sth_2 && dhs <= eth_2) {//加15元
			if (dhs == sth_2 && dms >= stm_2) {
				total += 15;
			} else if (dhs == eth_2 && dms <= etm_2) {
				total += 15;
			} else {
				total += 15;
			}
		}
		AppContext.LogInfo("运费+时间段", String.format("%.2f", total));
		return String.format("%.2f", total);
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        mMapView.onResume();
	        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
	        mSearch = GeoCoder.newInstance();
	        // A new GeoCoder replaces mSearch on each resume, and the activity registers as its
	        // listener again.
	        mSearch.setOnGetGeoCodeResultListener(this);
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        mMapView.onPause();
	        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
	    }
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        mMapView.onDestroy();
	        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
	    }
	@Override
	public int getLayout() {
		return R.layout.activity_send;
	}
	/**
	 * Great-circle distance in km by the spherical law of cosines with an Earth radius of 6371 km.
	 * Two points on the equator one degree apart give acos(cos 1°) = 0.01745 rad, or about 111.19
	 * km.
	 */
	private double getDistance(double endlat, double endlng, double startlat, double startlng) {
		LatLng start = new LatLng(startlat, startlng);
		LatLng end = new LatLng(endlat, endlng);
		double R = 6371;
		double dis;
		double a1 = start.latitude * Math.PI / 180.0;
		double a2 = end.latitude * Math.PI / 180.0;
		double b1 = start.longitude * Math.PI / 180.0;
		double b2 = end.longitude * Math.PI / 180.0;
		// The formula is symmetric, so swapping start and end gives the same distance.
		dis = Math.acos(Math.sin(a1) * Math.sin(a2) + Math.cos(a1)* Math.cos(a2) * Math.cos(b2 - b1));
		dis = dis * R; // 单位km
		AppContext.LogInfo("距离", String.format("%.2f", dis));
		return dis;
	}
	/**
	 * Posts the current sender and receiver coordinates and weight to the fee endpoint. Fields not
	 * yet set go as empty strings. Each successful reply overwrites the fee label, time and
	 * gongli.
	 */
	private void getprice() {
		String url = AppContext.Interface + "Common/yunfei";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("q_lat",fahuolat);
		map.put("q_long",fahuolng);
		map.put("z_lat",shoulat);
		map.put("z_long",shoulng);
		map.put("we", weight);
		map.put("type", "1");
		AppContext.LogInfo("mapsdsadsadsadas", map + "");
		aq.progress("正在提交...").ajax(url, map, JSONObject.class,new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("获取分类2", object + "");
						if (object == null) {
							return;
						}
						// Any code other than "1" is ignored silently, leaving the previous fee,
						// time and distance in place.
						if ("1".equals(object.optString("code"))) {
							JSONObject object2 = object
									.optJSONObject("data");
							tv_price.setText(object2
											.optString("price"));
							// time holds the "min" value, which the confirm button sends as
							// give_time.
							time = object2.optString("min");
							gongli = object2.optString("dnce");
						}
					}
				});
	}



}
