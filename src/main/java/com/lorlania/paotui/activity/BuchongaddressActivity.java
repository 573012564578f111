/*
 * Lets the user pick a point on a Baidu map and save it as an address, posting the form to the
 * server as either an edit or a new entry. When the launching intent carries "lats", the map
 * starts at that stored point (havelat); otherwise it follows device location fixes (nolat). Each
 * finished map drag triggers a reverse geocode whose first nearby POI fills the address views. A
 * failed reverse geocode falls back to a forward geocode by keyword, which feeds a city POI
 * search. A pick from the search screen (request 111) moves the map instead. Flag fields shared by
 * these callbacks decide which of the updates apply.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BuchongaddressActivity extends BaseActivity implements OnGetGeoCoderResultListener, OnGetPoiSearchResultListener{

	private TextureMapView mMapView = null;
	/**
	 * Default city until a location fix reports one; it is passed to the search screen and used
	 * for forward geocoding.
	 */
	private String city = "东莞市";
	private TextView tv_login_public_title_right;
	
	/**
	 * A new instance is created in onResume and in the location listener, and the current one is
	 * destroyed in onDestroy.
	 */
	GeoCoder mSearch = null;
	private Double lats, lngs;
	private LatLng latLngs;
    BDLocation bdLocation;
    private TextView tv_address, tv_address_detail, tv_dingwei;
	private View v_near;
	private TextView tv_near;
	private TextView tv_often_used_address, tv_public_title;
	private View v_often_used_address;
	private LinearLayout ll_data, et_shuosuolinview, ll_often_used_address, ll_near;
	private MyRecyclerView rv_new_address;
	private CommonAdapter<HashMap<String, String>> adapter;
	private ImageView btn_dinwei, iv_fanhui;
	
	/**
	 * jiazai is "1" until the first map drag finishes and "2" after it; while it is "1", location
	 * fixes recentre the map. isoneding "2" makes the next reverse geocode result be ignored once.
	 * address holds the POI name and addressb its detail text; enter() sends both.
	 */
	private String address = "", addressb = "", jiazai = "1", isoneding = "1";
	private ArrayList<HashMap<String, String>> datas = new ArrayList<>(), datass = new ArrayList<>();
	private String keyword = "";
	private EditText et_shuosuo, et_name, et_phone, et_address_door_card;
	private PoiSearch mPoiSearch;
	/**
	 * Holds the POIs from the latest city search; it is cleared and refilled on each successful
	 * result.
	 */
	private List<PoiInfo> array_address = new ArrayList<>();
	private String citys = "";
	/**
	 * typel tracks the geocode fallback: 1 means a failed reverse geocode should try a forward
	 * geocode, and 2 means that attempt was already made. dianji==1 or ss==2 marks nearby mode.
	 * diansousou==1 means a search pick must survive the next reverse geocode.
	 */
	private int typel = 1, dianji = 0, ss = 1, diansousou = 0;
	private BaiduMap baiduMap;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListenner = new MyLocationListener();
	private int page = 0;
	
	/**
	 * mLatitude/mLongitude hold the point that enter() sends as lat/lng.
	 * dianjimLatitude/dianjimLongitude hold the target that addMarker1 animates to.
	 */
	double mLatitude, mLongitude, dianjimLatitude, dianjimLongitude;

	@Override
	public int getLayout() {
		return R.layout.new_address_merge_buc;
	}

	@Override
	public void initUI() {
		
		tv_public_title = viewId(R.id.tv_public_title);
		et_name = viewId(R.id.et_name);
		et_phone = viewId(R.id.et_phone);
		et_address_door_card = viewId(R.id.et_address_door_card);
		iv_fanhui = viewId(R.id.iv_fanhui);
		et_shuosuo = viewId(R.id.et_shuosuo);
		tv_login_public_title_right=viewId(R.id.tv_login_public_title_right);
		tv_address_detail=viewId(R.id.tv_address_detail);
		mMapView =  (TextureMapView) findViewById(R.id.bmapView);
		btn_dinwei = viewId(R.id.btn_dinwei);
		et_shuosuolinview=viewId(R.id.et_shuosuolinview);
		tv_address=viewId(R.id.tv_address);
		tv_dingwei=viewId(R.id.tv_dingwei);
		
		et_address_door_card.setHint("请输入门牌号");
		et_name.setHint("输入姓名");
		et_phone.setHint("输入手机号");
		
		// Copies the launcher's name, phone and floor extras into the editable fields.
		if (!("").equals(getIntent().getStringExtra("name")) || getIntent().getStringExtra("name") != null) {
			et_name.setText(getIntent().getStringExtra("name"));
		}
		if (!("").equals(getIntent().getStringExtra("phone")) || getIntent().getStringExtra("phone") != null) {
			et_phone.setText(getIntent().getStringExtra("phone"));
		}
		if (!("").equals(getIntent().getStringExtra("receipt_floor")) || getIntent().getStringExtra("receipt_floor") != null) {
			et_address_door_card.setText(getIntent().getStringExtra("receipt_floor"));
		}
		
		// A non-empty "lats" extra means an existing address, so the map centres on it instead of
		// the current location.
		if (!("").equals(getIntent().getStringExtra("lats")) && getIntent().getStringExtra("lats") != null) {
			havelat();
		} else {
			nolat();
		}
		
		// Type "1" is edit mode: map gestures, the search bar and the locate button are disabled
		// so the stored point stays fixed. In add mode with no stored coordinates, a
		// LocationClient is built. It delivers fixes only after start(), which InitLocation
		// performs.
		if ("1".equals(getIntent().getStringExtra("type"))) {// 地址修改
			mMapView.getMap().getUiSettings().setAllGesturesEnabled(false);
			et_shuosuolinview.setVisibility(View.GONE);
			btn_dinwei.setVisibility(View.GONE);
		} else {
			if (("").equals(getIntent().getStringExtra("lats")) || getIntent().getStringExtra("lats") == null) {
				mLocationClient = new LocationClient(getApplicationContext());
		        mLocationClient.registerLocationListener(mMyLocationListenner);
			}
		}
		
	}
	
	
	/**
	 * Requests a high-accuracy fix in bd09ll coordinates, with address and heading. A scan span of
	 * 0 asks for a single fix rather than periodic ones. mLocationClient must already be built.
	 */
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(0); // 定位的时间间隔
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		option.setOpenGps(true);

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	
	/**
	 * Sets up the map and geocoder, then listens to LocationFaceUtil. Each fix is stored in
	 * bdLocation. Until the first drag (jiazai "1"), a fix recentres the map through addMarker and
	 * shows the first nearby POI name, unless that name equals the current address. completeLis
	 * then wires up drag handling.
	 */
	private void nolat() {
		mMapView.showZoomControls(false);
		// 初始化地图
		baiduMap = mMapView.getMap();
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		LocationFaceUtil instance = LocationFaceUtil.getInstance();
		instance.init(this, new LocationFace() {
					@Override
					public void locationResult(BDLocation location) {
						bdLocation = location;
						if ("1".equals(jiazai)) {
							addMarker();
						}
						city = location.getCity();
						StringBuffer sb = new StringBuffer();
						sb.append(bdLocation.getDistrict()+bdLocation.getStreet()+bdLocation.getStreetNumber());
						StringBuffer sb2 = new StringBuffer();
						sb2.append(bdLocation.getCity()+bdLocation.getDistrict()+bdLocation.getStreet()+bdLocation.getStreetNumber());
						if (bdLocation != null && bdLocation.getPoiList().size() > 0) {
							if (!address.equals(bdLocation.getPoiList().get(0).getName()) && "1".equals(jiazai)) {
								tv_dingwei.setText("当前位置: "+bdLocation.getPoiList().get(0).getName());
								tv_address_detail.setText(addressb);
							}
						}
					}
				});
		 completeLis();
	}

	/**
	 * Setting isoneding to "2" makes onGetReverseGeoCodeResult ignore its first result, so the
	 * stored address is not overwritten. The lats/lngs extras must be numeric, or parseDouble
	 * throws.
	 */
	private void havelat() {
		isoneding = "2";
		mMapView.showZoomControls(false);
		// 初始化地图
		baiduMap = mMapView.getMap();
		dianjimLatitude=Double.parseDouble(getIntent().getStringExtra("lats"));
		dianjimLongitude=Double.parseDouble(getIntent().getStringExtra("lngs"));
		// addMarker1 returns without moving the map while bdLocation is still null, so the
		// location callback below repeats these steps.
		addMarker1();
		
		tv_dingwei.setText("当前位置: "+getIntent().getStringExtra("address"));
		tv_address_detail.setText(getIntent().getStringExtra("addressname"));
		tv_address.setText(getIntent().getStringExtra("address"));
		address = getIntent().getStringExtra("address");
		addressb = getIntent().getStringExtra("addressname");
		LocationFaceUtil instance = LocationFaceUtil.getInstance();
		instance.init(this, new LocationFace() {
					@Override
					public void locationResult(BDLocation location) {
						bdLocation = location;
						// Until the first drag, each fix re-applies the stored point and stored
						// texts rather than the device position.
						if ("1".equals(jiazai)) {
							
							dianjimLatitude=Double.parseDouble(getIntent().getStringExtra("lats"));
							dianjimLongitude=Double.parseDouble(getIntent().getStringExtra("lngs"));
							addMarker1();
							
							tv_dingwei.setText("当前位置: "+getIntent().getStringExtra("address"));
							tv_address_detail.setText(getIntent().getStringExtra("addressname"));
							tv_address.setText(getIntent().getStringExtra("address"));
						}else{
							
							city = location.getCity();
							StringBuffer sb = new StringBuffer();
							sb.append(bdLocation.getDistrict()+bdLocation.getStreet()+bdLocation.getStreetNumber());
							StringBuffer sb2 = new StringBuffer();
							sb2.append(bdLocation.getCity()+bdLocation.getDistrict()+bdLocation.getStreet()+bdLocation.getStreetNumber());
							if (bdLocation != null && bdLocation.getPoiList().size() > 0) {
								if (!address.equals(bdLocation.getPoiList().get(0).getName()) && "1".equals(jiazai)) {
									tv_dingwei.setText("当前位置: "+bdLocation.getPoiList().get(0).getName());
									tv_address_detail.setText(addressb);
								}
							}
						}
					}
				});
		 completeLis();
	}

	

	// 按关键字在城市内搜索
	private void searchInCity(double latitudes, double longitudes) {
		
		// Searches for keyword within the city saved under PTcity (defaulting to 东莞市 when empty),
		// first page, 20 results per page. A fresh PoiSearch is built on each call, and results
		// arrive in onGetPoiResult.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		String PTcity = PreferenceUtil.getStringValue(BuchongaddressActivity.this, "PTcity");
		if (PTcity.isEmpty()) {
			PTcity = "东莞市";
		}
		PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
		poiCitySearchOption.keyword(keyword);
		poiCitySearchOption.city(PTcity);
		poiCitySearchOption.pageNum(0);
		poiCitySearchOption.pageCapacity(20);
		poiCitySearchOption.keyword(keyword);
		mPoiSearch.searchInCity(poiCitySearchOption);
	}
	
	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void regUIEvent() {
		
		// The title's right-hand button submits the form through enter().
		tv_login_public_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enter();
			}
		});

		iv_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_dinwei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addMarker();
			}
		});
		
		// Opens NearbyActivity to search places in the current city; the choice returns to
		// onActivityResult with request code 111.
		et_shuosuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent;
				intent = new Intent(BuchongaddressActivity.this, NearbyActivity.class);
				
				intent.putExtra("city", city);
				intent.putExtra("join", "1");
				intent.putExtra("hittxt", "请输入地址，例如小区，大厦名称");
				startActivityForResult(intent, 111);
			}
		});
		
	}

	/**
	 * In edit mode, tv_address is sent as address and addressb as addressname. Add mode swaps them
	 * and adds the typelei extra as type. lat/lng are the text of mLatitude/mLongitude, for
	 * example 22.97 becomes "22.97".
	 */
	private void enter() {
		HashMap<String, String> map = new HashMap<String, String>();
		String url;
		if ("1".equals(getIntent().getStringExtra("type"))) {// 修改地址
			url = AppContext.Interface + "Member/editfaviaddress";
			map.put("token", PreferenceUtil.getStringValue(BuchongaddressActivity.this, "token"));
			
			map.put("id", getIntent().getStringExtra("id"));
			map.put("address", tv_address.getText().toString().trim());
			map.put("receipt_floor", et_address_door_card.getText().toString().trim());
			map.put("name", et_name.getText().toString().trim());
			map.put("phone", et_phone.getText().toString().trim());
			map.put("addressname", addressb);
			map.put("lat", mLatitude+"");
			map.put("lng", mLongitude+"");
		} else {// 添加地址
			url = AppContext.Interface + "Member/addnewaddress";
			map.put("token", PreferenceUtil.getStringValue(BuchongaddressActivity.this, "token"));
			map.put("addressname", tv_address.getText().toString().trim());
			map.put("receipt_floor", et_address_door_card.getText().toString().trim());
			map.put("name", et_name.getText().toString().trim());
			map.put("phone", et_phone.getText().toString().trim());
			map.put("address", addressb);
			map.put("lat", mLatitude+"");
			map.put("lng", mLongitude+"");
			map.put("type",getIntent().getStringExtra("typelei"));
		}
		// A response with code "1" closes the screen; any other code shows the server's msg. A
		// null object shows nothing, and the screen stays open.
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object != null) {
					if ("1".equals(object.optString("code"))) {
						finish();
					} else {
						toastShort(object.optString("msg"));
					}
				}
			}
		};
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(url, map,
				JSONObject.class, cb);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Takes the picked place's name, detail and coordinates; lat/lng must parse as doubles.
		// Setting diansousou to 1 stops the reverse geocode that follows the map move from
		// replacing the picked name.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			String name=data.getStringExtra("name");
			tv_address.setText(name);
			tv_address_detail.setText(data.getStringExtra("detailed_address"));
			addressb = data.getStringExtra("detailed_address");
			dianjimLatitude=Double.parseDouble(data.getStringExtra("lat"));
			dianjimLongitude=Double.parseDouble(data.getStringExtra("lng"));
			tv_dingwei.setText("当前位置: "+name);
			Log.e("ssssss", "===11latllll"+dianjimLatitude+ "==="+ dianjimLongitude);
			diansousou=1;
			addMarker1();
		}
		
	}
	/**
	 * Receives fixes from mLocationClient. It centres the map at zoom 14 and stores the
	 * coordinates to two decimals in preferences (22.9731 becomes "22.97", formatted in the
	 * default locale). It then reverse geocodes the fix with a fresh GeoCoder.
	 */
	public class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			LatLng cenpt=new LatLng(location.getLatitude(), location.getLongitude());
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			baiduMap.setMapStatus(mMapStatusUpdate);
			if (mSearch != null) {
				
			}
			city = location.getCity();
			Log.i("699", "地图66666++: " + location.getLatitude()+"/"+location.getLongitude());
			PreferenceUtil.setStringValue(BuchongaddressActivity.this, "PTlat", String.format("%.2f", location.getLatitude()));
			PreferenceUtil.setStringValue(BuchongaddressActivity.this, "PTlng", String.format("%.2f", location.getLongitude()));
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(BuchongaddressActivity.this);
			LatLng latlng =new LatLng(location.getLatitude(), location.getLongitude());
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));//经纬度直接转换成详细地址
		}
		
	}
	
	

	/**
	 * baiduMap must be set before this runs. While the map moves, onMapStatusChange keeps
	 * mLatitude/mLongitude at the map centre, which is the point enter() sends.
	 */
	public void completeLis() {
		
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				
			}
		});
		/**
		 * 对地图的ui状态进行监听
		 */
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
			}

			@Override
			public void onMapStatusChangeFinish(
					MapStatus arg0) {
				// A finished move sets jiazai to "2", so later location fixes stop recentring the
				// map. It then reverse geocodes the new centre.
				LatLng latlng = baiduMap.getMapStatus().target;
				if (latlng != null||!("").equals(latlng)) {
					jiazai = "2";
				}
				System.err.println("*****************lat = " + latlng.latitude);
				System.err.println("*****************lng = " + latlng.longitude);

				LatLng mLatLng = new LatLng(latlng.latitude,
						latlng.longitude);
				ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption.location(mLatLng);
				mSearch.reverseGeoCode(mReverseGeoCodeOption);
				mSearch.setOnGetGeoCodeResultListener(BuchongaddressActivity.this);
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				LatLng latlng = baiduMap.getMapStatus().target;
				
				mLatitude = latlng.latitude;
				mLongitude = latlng.longitude;
			}
		});

		
	}
	
	
	/**
	 * Does nothing until a first fix is stored in bdLocation. Otherwise it sets zoom 16, clears
	 * overlays and animates the camera to the dianjim point.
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
		
		LatLng latLng = new LatLng(dianjimLatitude, dianjimLongitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
		new MarkerOptions().position(latLng).icon(bitmap).draggable(true);
		baiduMap.clear();
		
		Log.e("ssssss", "===latllll"+dianjimLatitude+ "==="+ dianjimLongitude);
		
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		baiduMap.animateMapStatus(u);
	}

	/**
	 * Works like addMarker1, but the target is the last fix. It also copies the fix into
	 * mLatitude/mLongitude, so enter() sends the device position until the map moves.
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
		
		mLatitude = bdLocation.getLatitude();
		mLongitude = bdLocation.getLongitude();
		
		LatLng latLng = new LatLng(mLatitude, mLongitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
		new MarkerOptions().position(latLng).icon(bitmap).draggable(true);
		baiduMap.clear();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		baiduMap.animateMapStatus(u);
	}
	
	/**
	 * Called after one failed reverse geocode. On success it recentres the map and uses the
	 * returned address as the keyword for searchInCity.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		Log.i("699", "地图覆盖++: " + result);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BuchongaddressActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 获取地理编码结果
		baiduMap.clear();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		keyword = result.getAddress();
		searchInCity(result.getLocation().latitude, result.getLocation().longitude);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
		// Edit mode always restores the launcher's stored address, whatever the geocoder returned.
		if ("1".equals(getIntent().getStringExtra("type"))) {// 地址修改
			tv_address.setText(getIntent().getStringExtra("address"));
			address = getIntent().getStringExtra("address");
			addressb = getIntent().getStringExtra("addressname");
			
			tv_dingwei.setText("当前位置: "+getIntent().getStringExtra("address"));
			tv_address_detail.setText(getIntent().getStringExtra("addressname"));
			isoneding="1";
		}else{
		// In add mode a pending isoneding "2" consumes this one result. Otherwise the result is
		// used only outside nearby mode.
		if ("2".equals(isoneding)) {
			isoneding="1";
		}else if (dianji != 1 && ss != 2) {
		// The failure retry is bounded. With typel 1, it tries a forward geocode of keyword in
		// city and sets typel to 2. A second failure shows a toast and resets typel to 1.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			if (this.typel == 2)
			{
				Toast.makeText(BuchongaddressActivity.this, "抱歉，未能找到结果",
						Toast.LENGTH_SHORT).show();
				this.typel = 1;
				return;
			}
			else if (this.typel == 1)
			{
				mSearch.geocode(new GeoCodeOption().city(city).address(keyword));
				this.typel = 2;
			}
			return;
		}
		// 详细地址
		PreferenceUtil.setStringValue(BuchongaddressActivity.this, "PTcity", result.getAddressDetail().city);
		StringBuffer sb = new StringBuffer();
		sb.append(result.getAddressDetail().district+result.getAddressDetail().street+result.getAddressDetail().streetNumber);
		StringBuffer sb2 = new StringBuffer();
		sb2.append(result.getAddressDetail().city+result.getAddressDetail().district+result.getAddressDetail().street+result.getAddressDetail().streetNumber);
		
		Log.e("StringBuffer", sb+"---"+"1"+"---"+"2"+"---"+sb2);
		
		if (result != null && result.getPoiList() != null && result.getPoiList().size() > 0) {
			
			if ("1".equals(getIntent().getStringExtra("type"))) {// 地址修改
				tv_address.setText(getIntent().getStringExtra("address"));
				address = getIntent().getStringExtra("address");
				addressb = getIntent().getStringExtra("addressname");
				
				tv_dingwei.setText("当前位置: "+getIntent().getStringExtra("address"));
				tv_address_detail.setText(getIntent().getStringExtra("addressname"));
				isoneding="1";
			}else{
			// The first POI fills the views and address fields unless a search pick is pending.
			// diansousou is then reset, so only one result after a pick is skipped.
			if (diansousou==0) {
				tv_address.setText(result.getPoiList().get(0).name);
				lats = result.getPoiList().get(0).location.latitude;
				lngs = result.getPoiList().get(0).location.longitude;
				citys = result.getPoiList().get(0).city;
				tv_address_detail.setText(result.getPoiList().get(0).address);
				address = result.getPoiList().get(0).name;
				addressb = result.getPoiList().get(0).address;
				tv_dingwei.setText("当前位置: "+result.getPoiList().get(0).name);
				tv_address_detail.setText(result.getPoiList().get(0).address);
			}
			diansousou=0;
			if (ss==2){
				dianjimLatitude=result.getPoiList().get(0).location.longitude;
				dianjimLongitude=result.getPoiList().get(0).location.longitude;
				tv_dingwei.setText("当前位置: "+result.getPoiList().get(0).name);
				addMarker1();
			}
			}
		}
		} else {// 点击附近搜索时不会改变地址显示
			// A result arriving in nearby mode leaves the shown address unchanged and clears
			// dianji and ss.
			dianji = 0;
			ss = 1;
		}
		}
	}
	


	@Override
	protected void onResume()
	{
		super.onResume();
		// The map view's lifecycle calls are forwarded in onResume, onPause and onDestroy. A new
		// geocoder is created on each resume.
		mMapView.onResume();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mMapView.onDestroy();

		// Releases the geocoder after the map view.
		if (mSearch != null)
		{
			mSearch.destroy();
		}
	}

	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
		
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		Log.i("699", "初始化地图++: " + result);
		// A null or not-found result shows a toast. Other error codes return silently through the
		// check below.
		if ((result == null) || result.error==SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(BuchongaddressActivity.this, "未找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {// 检索成功
			
			if ((result != null) && (result.getAllPoi() != null)
					&& (result.getAllPoi().size() > 0)) {
				if (this.array_address != null) {
					this.array_address.clear();
				}
				this.array_address.addAll(result.getAllPoi());
				// 点击附近时搜索的数据
				if (ss==2) {
					if(!"".equals(array_address.get(0).address)) {
						dianjimLatitude=array_address.get(0).location.latitude;
						dianjimLongitude=array_address.get(0).location.longitude;
						tv_dingwei.setText("当前位置: "+array_address.get(0).name);
						addMarker1();
					}else{
						toastShort("未找到结果");
					}
				}
				
				// On page 0, a first POI with an address also fills the fields. It sets
				// mLatitude/mLongitude, so enter() sends the POI's point rather than the map
				// centre.
				if (page == 0) {
					if (!("").equals(array_address.get(0).address)) {
						tv_address.setText(array_address.get(0).name);
						citys = array_address.get(0).city;
						mLatitude =  array_address.get(0).location.latitude;
						mLongitude = array_address.get(0).location.longitude;
						lats = array_address.get(0).location.latitude;
						lngs = array_address.get(0).location.longitude;
						tv_address_detail.setText(array_address.get(0).address);
						address=array_address.get(0).name;
						addressb=array_address.get(0).address;
					}
				} else {
					toastShort("未找到结果");
				}
			}
		}
	}
	
	
	
	/**
	 * Great-circle distance in metres by the spherical law of cosines, d = R·acos(sin φ1·sin φ2 +
	 * cos φ1·cos φ2·cos Δλ), with the equatorial radius. The end point comes first in the
	 * arguments. For example, one degree of longitude along the equator gives 0.0174533 rad ×
	 * 6378137 ≈ 111319.5 m.
	 */
	private double getDistance(double endlat, double endlng, double startlat,
			double startlng) {
		LatLng start = new LatLng(startlat, startlng);
		LatLng end = new LatLng(endlat, endlng);
		double lat1 = (Math.PI / 180) * start.latitude;
		double lat2 = (Math.PI / 180) * end.latitude;

		double lon1 = (Math.PI / 180) * start.longitude;
		double lon2 = (Math.PI / 180) * end.longitude;

		// 地球半径（米）
		double R = 6378137.0;
		double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.cos(lon2 - lon1))
				* R;
		AppContext.LogInfo("距离", String.format("%.2f", d));
		return d;
	}

	/**
	 * Returns defaultValue when number is null, which makes Double.parseDouble throw, or when it
	 * does not parse. For example, ("abc", 0) gives 0.0, while " 3.5 " gives 3.5 because
	 * surrounding whitespace is trimmed.
	 */
	public static double convertToDouble(String number, double defaultValue) {
		double result = defaultValue;
		try {
			result = Double.parseDouble(number);
		} catch (Exception e) {
		}
		return result;
	}


	
}
