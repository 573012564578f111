/*
 * Lets the user pick an address on a Baidu map and save it. The location client asks for one fix:
 * the first fix centers the map at zoom 14 and reverse-geocodes it, and each finished map move
 * reverse-geocodes the new center, refilling array_address and the list below the map with nearby
 * places. Typing in ed_dizhi forward-geocodes the text within the saved city; a result recenters
 * the map and starts a nearby place search. lat, lng and address are shared by the map listeners,
 * the list clicks and the confirm button, which checks both fields and a non-zero position, then
 * posts to Member/addAddress and returns RESULT_OK on success.
 */
package com.lorlania.paotui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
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
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.AddDresAdapter;
import com.lorlania.paotui.adapter.NearbyAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.LocationFaceUtil;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddAddresActivity extends MyBaseActivity implements
		OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {

	private TextureMapView mMapView = null;
	private String keyword = "";
	private List<PoiInfo> array_address=new ArrayList<PoiInfo>();
	GeoCoder mSearch = null;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListenner = new MyLocationListener();
	private BaiduMap baiduMap;
	private double lng;
	private double lat;
	private RelativeLayout rl_adress;
	private String address = "";
	private ListView listview;
	private AddDresAdapter adapter;
	private NearbyAdapter adapter2;
	private LocationFaceUtil mLocationFaceUtil;
	private EditText ed_dizhi, ed_xianxi;
	private ListView list_shousuo;
	private PoiSearch mPoiSearch;
	BDLocation bdLocation;
	private ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String,String>>();
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setMyTitle("添加地址");
		aq.id(R.id.tv_right_text).visibility(View.VISIBLE).text("确定");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		rl_adress = (RelativeLayout) viewId(R.id.rl_adress);
		listview = (ListView) viewId(R.id.my_listview);
		ed_dizhi = (EditText) viewId(R.id.ed_dizhi);
		ed_xianxi = (EditText) viewId(R.id.ed_xianxi);
		list_shousuo = (ListView) viewId(R.id.list_shousuo);
		// 获取地图控件引用
		mMapView = (TextureMapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);// 不显示缩放按钮
		baiduMap = mMapView.getMap();
		mLocationClient = new LocationClient(getApplicationContext());
		// type 为 3 时取已存地址空格后的部分
		if ("3".equals(PreferenceUtil.getStringValue(this, "type"))) {
			// Keeps the text after the first space as a prefix for typed searches, e.g. a stored
			// "Haidian Zhongguancun" gives "Zhongguancun". The stored value must contain a space;
			// otherwise index 1 does not exist and this line throws.
			address = PreferenceUtil.getStringValue(this, "address").split(
					" ")[1];
		}
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mLocationClient.registerLocationListener(mMyLocationListenner);// 注册监听函数
		InitLocation();
		// 监听数据加载是否完成
		completeLis();
	}
	
	/**
	 * Makes sure only the first fix moves the map and starts a reverse geocode; later fixes are
	 * ignored.
	 */
	private boolean is_first=true;
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			LatLng cenpt=new  LatLng(location.getLatitude(),  
					  location.getLongitude());
			// 只在第一次定位时移动地图并发起逆地理编码
			if (is_first) {
				is_first=false;
				MapStatus mMapStatus = new MapStatus.Builder()
				                                    .target(cenpt)
				                                    .zoom(14) 
				                                    .build(); 
				//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus); 

				//改变地图状态
				baiduMap.setMapStatus(mMapStatusUpdate);
				if (mSearch != null) {
				}
				Log.i("699", "地图66666++: "+location.getLatitude()+"/"+location.getLongitude());
				// The map-drag handler reuses this GeoCoder, so reverse geocoding after a drag
				// goes through the instance created here (before the first fix, through the one
				// made in initUI).
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(AddAddresActivity.this);
				LatLng latlng=new LatLng(location.getLatitude(),location.getLongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
			}
		}
	}

	
	  private void InitLocation(){ LocationClientOption option = new
	  LocationClientOption();
	  option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
	  //设置定位模式为高精度
	  
	  option.setCoorType("bd09ll"); //返回百度经纬度坐标
	  
	  // A span of 0 asks the client for a single fix after start, not periodic updates.
	  option.setScanSpan(0); //设置发起定位请求的间隔，单位ms
	  
	  option.setIsNeedAddress(true); //需要地址信息
	  
	  option.setNeedDeviceDirect(true); //需要设备方向结果
	  option.setOpenGps(true); //使用gps

	  mLocationClient.setLocOption(option);
	  mLocationClient.start();

 }
	  
	  /**
	   * Searches within 1000 m of the point for places matching keyword, which onGetGeoCodeResult
	   * has just set to the geocoded address. A new PoiSearch is made on each call, and its answer
	   * comes back to onGetPoiResult.
	   */
	  private void searchNearby(double lat,double lng){
			
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(this);
			PoiNearbySearchOption poiNearbySearchOption=new PoiNearbySearchOption();
			poiNearbySearchOption.keyword(keyword);
			poiNearbySearchOption.location(new LatLng(lat, lng));
			poiNearbySearchOption.radius(1000);  // 检索半径，单位是米
			poiNearbySearchOption.pageCapacity(10);  // 每页10条
			mPoiSearch.searchNearby(poiNearbySearchOption); // 发起附近检索请求
			
			
		}
		
		@Override
		public void onGetPoiResult(PoiResult result) {
			Log.i("699", "初始化地图++: "+result);
			// A null or not-found result shows a toast; other results leave the screen unchanged.
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (result != null
						&& result.getAllPoi() != null
						&& result.getAllPoi().size() > 0) {
					return;
				}

			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult arg0) {
			
		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult arg0) {
			
		}
		
	/**
	 * Set to true when a map-list row is picked, after which forward-geocode answers are skipped
	 * so they cannot move the map away from the picked place.
	 */
	boolean dianji=false;
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if(!dianji){
			Log.i("699", "地图覆盖++: "+result);
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(AddAddresActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
				return;
			}else{
				// Clears overlays before recentering on the geocoded point.
				baiduMap.clear();
				// 移动地图的位置
				baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
						.getLocation()));
				// The geocoded address, not the typed text, becomes the nearby-search keyword.
				keyword=result.getAddress();
				searchNearby(result.getLocation().latitude, result.getLocation().longitude);
				dianji=false;
				}

		}
			
	}
		

	

	// 逆地理编码 表示根据点坐标获取中文地址，包括省市县，街道
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		Log.i("699", "地图arg0++: "+result);
		// On failure the typed-address list is hidden. On success array_address is refilled in
		// place, and the shown adapter is told. A new adapter is set only for a non-empty list,
		// so an empty result shows the previous adapter over the cleared list.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(AddAddresActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
			list_shousuo.setVisibility(View.GONE);
			return;
		} else {
			
			if(array_address!=null)
				array_address.clear();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			if(result.getPoiList()!=null ){
				array_address.addAll(result.getPoiList());
				if(array_address.size()>0){
					adapter = new AddDresAdapter(this, array_address);
					listview.setAdapter(adapter);
				}
			}
			
		}
	}
	public void completeLis() {
		// Registers both map callbacks; initUI calls this after the map and mSearch exist, because
		// the drag handler uses mSearch.
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				Toast.makeText(AddAddresActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
			}
		});
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {

			}
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Reads the map center once a move ends and reverse-geocodes it, so the list under
				// the map always shows places around where the map stopped.
				LatLng mCenterLatLng = baiduMap.getMapStatus().target;
				System.err.println("*****************lat = " + mCenterLatLng.latitude);
				System.err.println("*****************lng = " + mCenterLatLng.longitude);
				LatLng mLatLng = new LatLng(mCenterLatLng.latitude,mCenterLatLng.longitude);
				// 创建反Geo搜索配置
				ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
				// 设置搜索位置
				mReverseGeoCodeOption.location(mLatLng);
				// 发起搜索
				mSearch.reverseGeoCode(mReverseGeoCodeOption);
				mSearch.setOnGetGeoCodeResultListener(AddAddresActivity.this);

				Log.i("699", "onMapStatusChangeFinish+++: "+status);
				Log.i("699", "lat1: "+lat);
				Log.i("699", "lng1: "+lng);
				}

			@Override
			public void onMapStatusChange(MapStatus status) {
				// Updates lat and lng on every change, so the confirm button submits the center
				// where the map last moved unless a list row is picked after the move.
				Log.i("699", "onMapStatusChange+++: "+status);
				LatLng mCenterLatLng1 = baiduMap.getMapStatus().target;
				lat=mCenterLatLng1.latitude;
				lng=mCenterLatLng1.longitude;
				Log.i("699", "lat2: "+lat);
				Log.i("699", "lng2: "+lng);
			}
		});
	}

	
	


	@Override
	public void regUIEvent() {
		//选择搜索列表
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Copies the picked place's name and coordinates into the shared state that the
				// confirm button submits.
				address=array_address.get(position).name;
				// setText fires the text watcher below, which starts a forward geocode; its answer
				// is skipped if it arrives after dianji is set a few lines down.
				ed_dizhi.setText(address);
				// Puts the cursor at the end of the new text.
				ed_dizhi.setSelection(address.length()); 
				lat=array_address.get(position).location.latitude;
				lng=array_address.get(position).location.longitude;
				dianji=true;
				 list_shousuo.setVisibility(View.GONE);
				
			}
		});
		
		ed_dizhi.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
				list_shousuo.setVisibility(View.VISIBLE);
				// Builds the query from the saved address prefix plus the typed text, e.g.
				// "Zhongguancun" and "Street 5" give "ZhongguancunStreet 5". A new GeoCoder
				// replaces mSearch on each change, so later map drags reverse-geocode through this
				// instance.
				if (s.length() > 0 || s!= null) {
					keyword=address+s;
					mSearch = GeoCoder.newInstance();
					mSearch.setOnGetGeoCodeResultListener(AddAddresActivity.this);
					mSearch.geocode(new GeoCodeOption()
					.city(PreferenceUtil.getStringValue(AddAddresActivity.this, "city")).address(keyword));
				}
				
			}
		});
		// 选择自己手敲的地址列表
				list_shousuo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
						// Rows are read from array_address, the reverse-geocode places. Only the
						// text is set here; lat and lng keep their current values.
						address=array_address.get(position).name;
						ed_dizhi.setText(address);
						ed_dizhi.setSelection(address.length()); 
						 list_shousuo.setVisibility(View.GONE);
						//隐藏虚拟软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(ed_dizhi.getWindowToken(), 0);
						
					}
				});
				//点击确定
				aq.id(R.id.tv_right_text).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//收货地址
						if (!"".equals(ed_dizhi.getText().toString().trim())
								&& ed_dizhi.getText().toString().trim() != null) {
							//详细地址
							if (!"".equals(ed_xianxi.getText().toString().trim())
									&& ed_xianxi.getText().toString().trim() != null) {
								// Both start at 0.0 and are only set by moving the map or picking
								// a map-list row, so zero means no position has been chosen.
								if(lng!=0&& lat!=0){
									addAddress();
								}else{
									toastShort("请重新选择地址");
								}
								
							}else {
								toastShort("请输入详细地址");
							}
						}else {
							toastShort("请输入地址");
						}
					}
				});
	}
	/**
	 * 添加收货地址
	 */
	private void addAddress(){
			// Sends the typed address, the detail, and the coordinates as decimal strings, e.g.
			// lng 116.404 becomes "116.404".
			String url=AppContext.Interface+"Member/addAddress";
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("token", PreferenceUtil.getStringValue(AddAddresActivity.this,"token"));
			map.put("address", ""+ed_dizhi.getText().toString().trim());
			map.put("detailed_address", ""+ed_xianxi.getText().toString().trim());
			map.put("lng", ""+lng);
			map.put("lat", ""+lat);
			// 日志里不输出 token
			HashMap<String, String> logMap=new HashMap<String, String>(map);
			logMap.remove("token");
			Log.i("ljh", "添加收货地址++: "+logMap);
			AppContext.LogInfo("map", ""+logMap);
			aq.progress("正在提交...").ajax(url, map, JSONObject.class,new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,AjaxStatus status) {
					super.callback(url, json, status);
					AppContext.LogInfo("添加收货地址", ""+json);
					Log.i("ljh", "添加收货地址js++: "+json);
					if(json != null){
						// A code of "1" means success; the RESULT_OK intent lets AddressActivity
						// reload its list for request 111.
						if("1".equals(json.optString("code"))){
							toastShort(json.optString("msg"));
							Intent it=new Intent(AddAddresActivity.this,AddressActivity.class);
							it.putExtra("ok", "ok");
							setResult(RESULT_OK, it);
							finish();
						}else{
							toastShort(json.optString("msg"));
						}
					}		
				}
			});
		}

	@Override
	public int getLayout() {
		return R.layout.activity_add_addres;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view must receive the activity's destroy, pause and resume calls; only the
		// current mSearch is destroyed here.
		mMapView.onDestroy();
		if (mSearch != null) {
			mSearch.destroy();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

}
