/*
 * Lets a user compose a "deliver for me" order on a Baidu map screen. It loads goods categories
 * and price bands from the server, tracks a pickup point and a receipt point, asks the server for
 * the fare after each goods choice, address result and drawn route, and passes everything to a
 * confirmation screen. The receipt point starts at the device location and then follows the map
 * centre through reverse geocoding, until a riding route between both points is drawn; after that,
 * geocode replies are ignored. Pickup and receipt can also be chosen in an address screen whose
 * replies come back through onActivityResult under request codes 111 and 222. The flags jiazai and
 * isguihua decide whether location fixes and geocode replies may overwrite the shown address.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lorlania.library.activity.AppManager;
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
 * @desc 帮我送 发布订单
 */
public class ReleaseOrderActivity extends MyBaseActivity implements
		OnGetGeoCoderResultListener {

	/**
	 * 发布订单
	 **/
	private ImageView btn_dinwei, img_dingwei;
	private TextView tv_dingwei, tv_money, tv_weight;
	private TextView tv_dangao, tv_price, tv_shou_address, tv_shou_phone,
			tv_fahuo;
	private Button btn_cancel;
	private EditText ed_beizhu;

	// 百度地图
	private TextureMapView mMapView = null;
	private BaiduMap baiduMap;
	private LocationFaceUtil mLocationFaceUtil;
	/**
	 * Category rows from getCategoryList (id, name, pid, msg, type, isxz). The same list object is
	 * handed to the goods dialog, so the dialog sees rows added after it was built. isxz is "1"
	 * only for the first row added.
	 */
	private ArrayList<HashMap<String, String>> pingleiarray = new ArrayList<HashMap<String, String>>();
	/**
	 * Price-band rows from getPriceList, shared with the goods dialog in the same way; the first
	 * row's name becomes the default price.
	 */
	private ArrayList<HashMap<String, String>> pricearray = new ArrayList<HashMap<String, String>>();
	GeoCoder mSearch = null; // 百度地图反编码
	RoutePlanSearch mSearch2 = null; // 百度地图路径规划
	/**
	 * Bottom sheet for picking category, price band and weight; its callback writes category,
	 * price and weight and requests a new fare.
	 */
	private GoodsDilog dialog;
	private LatLng shouhuo;
	private LatLng fahuo;
	private RelativeLayout rl_fahuo, rl_shouhuo;
	private String name = "";
	private String names = "";
	private String phone = "";
	/**
	 * Distance text from the last fare reply ("dnce"), passed to the price detail screen; null
	 * before any reply.
	 */
	private String gongli;
	private Double aDouble;
	/**
	 * 路线规划
	 **/
	private PlanNode stNode;
	private PlanNode enNode;

	/**
	 * 当前定位
	 **/
	private String city = "深圳";

	private boolean isFirst = true;
	private String address = "";
	/**
	 * Weight in kilograms as a string, sent to the fare service as "we" and to the confirmation
	 * screen; the goods dialog replaces it.
	 */
	private String weight = "5";
	/**
	 * Route endpoints: start is set only by a pickup result, end by a receipt result or an
	 * accepted reverse geocode; a riding route is searched only once both are non-null.
	 */
	private LatLng start; // 起点
	private LatLng end;
	private String send_floor;
	private String send_name = "";
	private String send_phone;
	private String receipt_floor;
	private String receipt_name = "";
	private String deail_address = "";
	/**
	 * Coordinates are held as strings because they go straight into request maps and intent
	 * extras; the pickup pair stays empty until a pickup address comes back.
	 */
	private String fahuolng="";
	private String fahuolat="";//发货经纬度
	/**
	 * Receipt coordinates, written by each location callback, each accepted reverse geocode and
	 * each receipt address result, whichever ran last.
	 */
	private String shoulng="";
	private String shoulat="";
	/**
	 * Becomes "2" once a riding route is drawn; from then on onGetReverseGeoCodeResult does
	 * nothing, and nothing in this class sets it back.
	 */
	private String isguihua = "1";
	private String juli;
	@Override
	public void updateUI(Message msg) {

	}

	/**
	 * Views are looked up, both server lists requested, the goods dialog built, then the map,
	 * geocoder and location callback wired; completeLis runs last because it needs baiduMap
	 * assigned.
	 */
	@Override
	public void initUI() {
		setMyTitle("发布订单");

		AppManager.getAppManager().addActivity(this);
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		aq.id(R.id.tv_right_text).visibility(View.VISIBLE)
				.text("价格明细");
		rl_fahuo = (RelativeLayout) viewId(R.id.rl_fahuo);
		rl_shouhuo = (RelativeLayout) viewId(R.id.rl_shouhuo);
		btn_cancel = (Button) viewId(R.id.btn_cancel);
		ed_beizhu = (EditText) viewId(R.id.ed_beizhu);
		tv_dingwei = (TextView) viewId(R.id.tv_dingwei);
		img_dingwei = (ImageView) viewId(R.id.img_dingwei);
		btn_dinwei = (ImageView) viewId(R.id.btn_dinwei);
		tv_shou_address = (TextView) viewId(R.id.tv_shou_address);
		tv_shou_phone = (TextView) viewId(R.id.tv_shou_phone);
		// The phone extra fills the receipt phone label and is also kept in phone below as the
		// default receipt contact.
		tv_shou_phone.setText(getIntent().getStringExtra("phone"));
		tv_fahuo = (TextView) viewId(R.id.tv_fahuo);
		tv_price = (TextView) viewId(R.id.tv_price);

		// Both requests are asynchronous; the dialog built next receives the still-empty lists and
		// sees them filled when the replies arrive.
		getCategoryList();
		getPriceList();

		dialog = new GoodsDilog(ReleaseOrderActivity.this, pingleiarray,
				pricearray, new GoodsDilog.ExitCallback() {

					@Override
					public void exitApp(String categorys, String prices,
							String weights) {
						category = categorys;
						price = prices;
						weight = weights;
						tv_dangao.setText(category);
						tv_money.setText(price);
						tv_weight.setText(weight + "公斤");
						// A changed weight or category alters the fare, so the fare is requested
						// again with the new values.
						getprice();

					}
				});
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.take_photo_anim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Widens the dialog to the full display width and pins it to the bottom edge with no
		// vertical offset.
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		wlp.width = d.getWidth(); // 宽度按屏幕大小
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}
		window.setAttributes(wlp);
		// Assigned after the dialog is built; the dialog callback only reads these labels when a
		// choice is made, by which time they are set.
		tv_dangao = (TextView) viewId(R.id.tv_dangao);
		tv_money = (TextView) viewId(R.id.tv_money);
		tv_weight = (TextView) viewId(R.id.tv_weight);
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		//******************地图的操作****************************//

		mMapView = (TextureMapView) viewId(R.id.bmapView);
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap(); // 地图初始化
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		mLocationFaceUtil = LocationFaceUtil.getInstance();
		// Location callback: stores the fix, recentres the map only while jiazai is still "1", and
		// updates the receipt point and city.
		mLocationFaceUtil.init(ReleaseOrderActivity.this,
				new LocationFace() {

					@Override
					public void locationResult(BDLocation location) {

						bdLocation = location;
						if ("1".equals(jiazai)) {
							addMarker();
						}
						//**************经纬度***********************//
						shoulng=String.valueOf(bdLocation.getLongitude());
						shoulat=String.valueOf(bdLocation.getLatitude());
						Log.i("收货","lat="+shoulat+" lng="+shoulng);
						//**************经纬度***********************//
						city = location.getCity();

						StringBuffer sb = new StringBuffer();
						sb.append(bdLocation.getDistrict()
								+ bdLocation.getStreet()
								+ bdLocation.getStreetNumber());
						StringBuffer sb2 = new StringBuffer();
						sb2.append(bdLocation.getCity()
								+ bdLocation.getDistrict()
								+ bdLocation.getStreet()
								+ bdLocation.getStreetNumber());

						if (bdLocation != null
								&& bdLocation.getPoiList().size() > 0) {

							// When the stored address matches the nearest POI, both labels show
							// it. Otherwise an untouched map (jiazai "1") takes the POI and
							// refreshes the fare, while a moved map keeps showing the address
							// picked by reverse geocoding.
							if (address
									.equals(bdLocation.getPoiList().get(0)
											.getName())) {
								tv_shou_address.setText(bdLocation.getPoiList()
										.get(0).getName());
								tv_dingwei.setText("当前位置: "
										+ bdLocation.getPoiList().get(0)
												.getName());
							} else {
								if ("1".equals(jiazai)) {
									tv_dingwei.setText("当前位置: "
											+ bdLocation.getPoiList().get(0)
													.getName());
									tv_shou_address.setText(bdLocation
											.getPoiList().get(0).getName());
									getprice();
								} else {
									tv_dingwei.setText("当前位置: " + address);
									tv_shou_address.setText(address);
								}

							}
						}
					}
				});
		completeLis();

	}

	/**
	 * Stays "1" until the first completed map move, which sets it to "2" so later location fixes
	 * stop recentring the map and overwriting the shown address.
	 */
	private String jiazai = "1";

	/**
	 * Recentres the map on the last fix at zoom 16 and stores that fix in mLatitude and
	 * mLongitude; does nothing until a fix, the map view and the map are all present.
	 */
	private void addMarker() {
		if (bdLocation!=null&&mMapView!=null&&baiduMap!=null) {
			baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				public void onMapLoaded() {
					baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			});
			// 不显示路况
			baiduMap.setTrafficEnabled(false);
			// 放大地图显示比例
			MapStatus mMapStatus = new MapStatus.Builder().zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			baiduMap.setMapStatus(mMapStatusUpdate);
			// 定位点坐标
			mLatitude = bdLocation.getLatitude();
			mLongitude = bdLocation.getLongitude();
			LatLng latLng = new LatLng(mLatitude, mLongitude);
			// 定位点图标
			BitmapDescriptor descriptor = BitmapDescriptorFactory
					.fromResource(R.mipmap.weizhi);
			// 设置图标
			MarkerOptions options = new MarkerOptions().position(latLng)
					.icon(descriptor).draggable(true);
			// Clearing removes any route overlay as well, so pressing the locate button also wipes
			// a drawn route from the map.
			baiduMap.clear();
			// 地图中心移到定位点
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			baiduMap.animateMapStatus(u);
		}

	}

	@Override
	public void regUIEvent() {

		aq.id(R.id.tv_right_text).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The price detail screen gets both coordinate pairs, the distance from the last
				// fare reply and the fare currently shown.
				Intent intent = new Intent(ReleaseOrderActivity.this,
						PriceActivity.class);
				intent.putExtra("fahuolng", fahuolng);
				intent.putExtra("fahuolat", fahuolat);
				intent.putExtra("shoulng", shoulng);
				intent.putExtra("shoulat", shoulat);
				intent.putExtra("distance", gongli);
				intent.putExtra("price", tv_price.getText().toString());
				intent.putExtra("mai", "1");
				startActivity(intent);
			}
		});
		btn_dinwei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addMarker();
				tv_dingwei.setVisibility(View.VISIBLE);
				img_dingwei.setVisibility(View.VISIBLE);
			}
		});
		rl_fahuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "1" opens the address screen for the pickup side. The current pickup values
				// are passed so the screen can prefill, and the reply comes back under request
				// code 111.
				Intent intent = new Intent(ReleaseOrderActivity.this,
						NewAddressActivity.class);
				intent.putExtra("city", city);
				intent.putExtra("type", "1");
				intent.putExtra("send_floor", send_floor);
				intent.putExtra("lats", fahuolat);
				intent.putExtra("lngs", fahuolng);
				intent.putExtra("phone", send_phone);
				intent.putExtra("name", send_name);
				intent.putExtra("address", tv_fahuo.getText().toString().trim());
				intent.putExtra("addressname", deail_address);
				startActivityForResult(intent, 111);
			}
		});
		rl_shouhuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "2" is the receipt side, answered under request code 222; deail_address is
				// shared by both sides and holds whichever detail was set last.
				Intent intent = new Intent(ReleaseOrderActivity.this,
						NewAddressActivity.class);
				intent.putExtra("address", tv_shou_address.getText().toString()
						.trim());
				intent.putExtra("lats",shoulat);
				intent.putExtra("lngs",shoulng);
				intent.putExtra("phone", phone);
				intent.putExtra("name", name);
				intent.putExtra("city", city);
				intent.putExtra("type", "2");
				intent.putExtra("receipt_floor", receipt_floor);
				intent.putExtra("addressname", deail_address);
				startActivityForResult(intent, 222);

			}
		});
		// Category, price and weight labels all open the same dialog, which edits all three at
		// once.
		tv_dangao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();

			}
		});
		tv_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();

			}
		});
		tv_weight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();

			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the four labels must hold text before the confirmation intent is built;
				// the first empty one produces a toast and stops submission.
				if("".equals(tv_dangao.getText().toString())||tv_dangao.getText().toString()==null){
					toastShort("请选择货品品类!");
					return;
				}
				if("".equals(tv_money.getText().toString())||tv_money.getText().toString()==null){
					toastShort("请选择货品价格!");
					return;
				}
				if("".equals(tv_shou_address.getText().toString())||tv_shou_address.getText().toString()==null){
					toastShort("请选择收货地址!");
					return;
				}
				if("".equals(tv_fahuo.getText().toString())||tv_shou_address.getText().toString()==null){
					toastShort("请选择发货地址!");
					return;
				}
				// Positions go out as "longitude,latitude". A chosen pickup sends its own
				// coordinates; when the pickup label is empty or still shows the prompt text,
				// send_address is empty and the device fix is used instead.
				Intent intent = new Intent(ReleaseOrderActivity.this,
						ConfirmOrderActivity.class);
				//发货地址
				if (!"".equals(tv_fahuo.getText().toString())&& tv_fahuo.getText().toString() != null&&!"请选择购买地址,如果不填,默认就近购买".equals(tv_fahuo.getText().toString())) {
					intent.putExtra("send_address", tv_fahuo.getText().toString().trim());
					intent.putExtra("send_position", fahuolng
							+ "," + fahuolat);
				} else {
					intent.putExtra("send_address", "");
					intent.putExtra("send_position", bdLocation == null ? "" : bdLocation.getLongitude()
							+ "," + bdLocation.getLatitude());
				}
				intent.putExtra("receipt_address",
						tv_shou_address.getText().toString().trim());
				intent.putExtra("category", tv_dangao.getText().toString().trim());
				intent.putExtra("price", tv_money.getText().toString().trim());
				
				intent.putExtra("weight", weight);
				intent.putExtra("remarks", ed_beizhu.getText().toString()
						.trim());
				intent.putExtra("type", "1");// 表示帮我送
				intent.putExtra("receipt_position", shoulng
						+ "," + shoulat);
				intent.putExtra("send_floor", send_floor);
				intent.putExtra("send_name", send_name);
				intent.putExtra("send_phone", send_phone);
				intent.putExtra("receipt_floor", receipt_floor);
				intent.putExtra("receipt_name", name);
				intent.putExtra("receipt_phone", phone);
				intent.putExtra("pay_price", tv_price.getText().toString().trim());
				// give_time and pay_price come from the last fare reply; give_time is null if no
				// reply has arrived yet.
				intent.putExtra("give_time", time);
				intent.putExtra("shoulng", shoulng);
				intent.putExtra("shoulat", shoulat);
				// These four food categories are sent as category_type "2"; every other category
				// name gives "1".
				if ("食品小吃".equals(tv_dangao.getText().toString().trim())
						|| "便利店".equals(tv_dangao.getText().toString().trim())
						|| "饮料".equals(tv_dangao.getText().toString().trim())
						|| "水果生鲜".equals(tv_dangao.getText().toString().trim())) {
					intent.putExtra("category_type", "2");
				} else {
					intent.putExtra("category_type", "1");// 品类类型 1:普通物品
				}
				// Without a location fix, the order is not sent, the activity stays open and the
				// user is told to reload the map.
				if (bdLocation != null) {
					startActivity(intent);
					finish();
				}else{
					toastShort("请退出重新刷新地图!");
				}
			}
		});

	}

	/**
	 * 路线规划
	 */
	RouteLine route = null;

	OverlayManager routeOverlay = null;
	/**
	 * A new listener object is built and stored on each call. Only the riding result is handled;
	 * the other route kinds are left empty.
	 */
	private OnGetRoutePlanResultListener initRouteListener() {
		listener = new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0) {

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult arg0) {

			}

			@Override
			public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {

			}


			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

			}


			@Override
			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
				if (bikingRouteResult == null
						|| bikingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(ReleaseOrderActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// On success, the first route line is drawn with pickup and receipt icons, marker
				// clicks go to the overlay, the camera fits the route and the fare is requested
				// again.
				if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
					isguihua = "2";
					route = bikingRouteResult.getRouteLines().get(0);
					BikingRouteOverlay overlay = new MyBikingRouteOverlay(
							baiduMap);
					routeOverlay = overlay;
					// Clearing first keeps only the newest route on the map when pickup or receipt
					// change again.
					baiduMap.clear();
					baiduMap.setOnMarkerClickListener(overlay);
					overlay.setData(bikingRouteResult.getRouteLines().get(0));
					overlay.addToMap();
					overlay.zoomToSpan();
					getprice();
				}

			}
		};
		return listener;
	}

	/**
	 * Riding route overlay whose start and end markers use the pickup and receipt icons.
	 */
	private class MyBikingRouteOverlay extends BikingRouteOverlay {

		public MyBikingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.fahuo);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.shouhuo);
		}

	}

	public void completeLis() {
		// While the map moves, only the centre is tracked. When a move ends, the centre is
		// reverse-geocoded and the reply arrives in onGetReverseGeoCodeResult.
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				LatLng latlng = baiduMap.getMapStatus().target;
				// The condition is true for every completed move, so jiazai becomes "2" after the
				// first one.
				if (latlng != null || !"".equals(latlng)) {
					jiazai = "2";
				}
				System.err.println("*****************lat = " + latlng.latitude);
				System.err
						.println("*****************lng = " + latlng.longitude);
					LatLng mLatLng = new LatLng(latlng.latitude, latlng.longitude);
					ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
					mReverseGeoCodeOption.location(mLatLng);
					mSearch.reverseGeoCode(mReverseGeoCodeOption);
					mSearch.setOnGetGeoCodeResultListener(ReleaseOrderActivity.this);

			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				// Keeps mLatitude and mLongitude on the current centre during the gesture.
				LatLng latlng = baiduMap.getMapStatus().target;
				mLatitude = latlng.latitude;
				mLongitude = latlng.longitude;

			}
		});
	}

	double mLatitude;
	double mLongitude;
	BDLocation bdLocation;
	private String category;
	private String price;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	private double lats;
	private double lngs;
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Ignored entirely once a route has been drawn; before that, a successful reply with at
		// least one POI becomes the receipt point.
		if (!"2".equals(isguihua)) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

				StringBuffer sb = new StringBuffer();
				sb.append(result.getAddressDetail().district
						+ result.getAddressDetail().street
						+ result.getAddressDetail().streetNumber);
				StringBuffer sb2 = new StringBuffer();
				sb2.append(result.getAddressDetail().city
						+ result.getAddressDetail().district
						+ result.getAddressDetail().street
						+ result.getAddressDetail().streetNumber);

				if (result != null && result.getPoiList() != null && result.getPoiList().size() > 0) {
					lats = result.getPoiList().get(0).location.latitude;
					lngs = result.getPoiList().get(0).location.longitude;

					tv_shou_address.setText(result.getPoiList().get(0).name);
					tv_dingwei.setText("当前位置: "
							+ result.getPoiList().get(0).name);
					// The labels show the nearest POI's name, but end and the receipt coordinates
					// take the result's own location rather than the POI's.
					end = new LatLng(result.getLocation().latitude,
							result.getLocation().longitude);
					//**************经纬度***********************//
					shoulng=String.valueOf(result.getLocation().longitude);
					shoulat=String.valueOf(result.getLocation().latitude);
					// address is what the location callback compares against, which keeps this
					// pick on screen after later fixes.
					address = result.getPoiList().get(0).name;
					deail_address = result.getPoiList().get(0).address;
				}
			} else {
				// Also shown for a null reply.
				Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private OnGetRoutePlanResultListener listener;
	/**
	 * Delivery time text from the last fare reply ("min"), sent on as give_time.
	 */
	private String time;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Pickup result. The lat and lng extras are parsed with Double.parseDouble, which throws
		// on a missing or non-numeric value.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			deail_address = data.getStringExtra("addressname");
			tv_fahuo.setText(data.getStringExtra("address"));
			send_floor = data.getStringExtra("ceng");
			send_name = data.getStringExtra("name");
			send_phone = data.getStringExtra("phone");
			double lat=Double.parseDouble(data.getStringExtra("lat"));
			double lng=Double.parseDouble(data.getStringExtra("lng"));
			Log.i("发货","lat="+lat+" lng="+lng);
			fahuolng=String.valueOf(lng);
			fahuolat=String.valueOf(lat);
			// The fare is requested before start is updated; getprice reads only the string
			// coordinates, which are already set.
			getprice();

			fahuo = new LatLng(lat,lng);
			start = fahuo;

			// end is set by a reverse geocode or a receipt result, so a route is usually searched
			// right after the first pickup pick; otherwise the location hint stays visible.
			if (start != null && end != null) {
				stNode = PlanNode.withLocation(start);
				enNode = PlanNode.withLocation(end);
				tv_dingwei.setVisibility(View.GONE);
				img_dingwei.setVisibility(View.GONE);
				// 进行点与点路线规划
				mSearch2 = RoutePlanSearch.newInstance();
				// A fresh RoutePlanSearch and listener are made per search; the reply arrives in
				// onGetBikingRouteResult.
				mSearch2.setOnGetRoutePlanResultListener(initRouteListener());
				mSearch2.bikingSearch(new BikingRoutePlanOption().from(
						stNode).to(enNode));
			} else {
				tv_dingwei.setVisibility(View.VISIBLE);
				img_dingwei.setVisibility(View.VISIBLE);
			}

		}
		// The receipt result mirrors the pickup case, and also replaces the contact name and the
		// phone shown under the address.
		if (requestCode == 222 && resultCode == RESULT_OK) {
			deail_address = data.getStringExtra("addressname");
			receipt_floor = data.getStringExtra("ceng");
			receipt_name = data.getStringExtra("name");
			// name is what goes out as receipt_name on submit and what is handed back to the
			// picker.
			name = data.getStringExtra("name");
			phone = data.getStringExtra("phone");
			tv_shou_address.setText(data.getStringExtra("address"));
			tv_shou_phone.setText(phone);
			double lat=Double.parseDouble(data.getStringExtra("lat"));
			double lng=Double.parseDouble(data.getStringExtra("lng"));
			shoulng=String.valueOf(lng);
			shoulat=String.valueOf(lat);
			Log.i("发货","lat="+lat+" lng="+lng);
			getprice();
			// mLatitude and mLongitude now hold the picked receipt point rather than the map
			// centre, until the map moves again.
			mLatitude = lat;
			mLongitude = lng;
			shouhuo = new LatLng(mLatitude, mLongitude);
			end = shouhuo;

			if (start != null && end != null) {
				stNode = PlanNode.withLocation(start);
				enNode = PlanNode.withLocation(end);

				tv_dingwei.setVisibility(View.GONE);
				img_dingwei.setVisibility(View.GONE);
				// 进行点与点路线规划
				mSearch2 = RoutePlanSearch.newInstance();

				mSearch2.setOnGetRoutePlanResultListener(initRouteListener());
				mSearch2.bikingSearch(new BikingRoutePlanOption().from(
						stNode).to(enNode));

			} else {
				tv_dingwei.setVisibility(View.VISIBLE);
				img_dingwei.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 获取分类1
	 *
	 * token
	 *
	 * type 传1
	 *
	 */
	private void getCategoryList() {
		// Category request with type "1"; the token is sent but removed from the logged copy of
		// the parameters.
		String url = AppContext.Interface + "Common/getCategory";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(ReleaseOrderActivity.this, "token"));
		map.put("type", "1");
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		AppContext.LogInfo("map", "" + logMap);
		aq.progress("正在提交...").ajax(url, map, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);

						AppContext.LogInfo("获取分类1", "" + object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								// Each row gets isxz "1" if it is the first row in pingleiarray
								// and "0" otherwise; rows are appended to whatever the list
								// already holds.
								JSONArray categoryList = object.optJSONObject("data").optJSONArray("category");

								for (int i = 0; i < categoryList.length(); i++) {

									JSONObject data2 = categoryList.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();

									map.put("id", data2.optString("id"));
									map.put("name", data2.optString("name"));
									map.put("pid", data2.optString("pid"));
									map.put("msg", data2.optString("msg"));
									map.put("type", data2.optString("type"));
									if (pingleiarray.size() == 0) {

										map.put("isxz", "1");
									}else{

										map.put("isxz", "0");
									}
									pingleiarray.add(map);

								}
								// The first row becomes the default category; on an empty category
								// array, get(0) throws IndexOutOfBoundsException.
								category=pingleiarray.get(0).get("name");
								tv_dangao.setText(category);
							}else {
								toastShort(object.optString("msg"));
							}
						}

					}
				});

	}

	/**
	 * 获取分类2
	 *
	 * token
	 *
	 * type 传2 获取分类和系统配置
	 *
	 */
	private void getPriceList() {
		// Same endpoint with type "2"; the reply carries price bands under category and settings
		// under system.
		String url = AppContext.Interface + "Common/getCategory";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(ReleaseOrderActivity.this, "token"));
		map.put("type", "2");
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		AppContext.LogInfo("map", "" + logMap);
		aq.progress("正在提交...").ajax(url, map, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);

						AppContext.LogInfo("获取分类2", "" + object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONObject data = object.optJSONObject("data");
								JSONArray categoryList = data
										.optJSONArray("category");
								JSONArray system = data.optJSONArray("system");

								for (int i = 0; i < categoryList.length(); i++) {

									JSONObject data2 = categoryList
											.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();

									map.put("id", data2.optString("id"));
									map.put("name", data2.optString("name"));
									map.put("pid", data2.optString("pid"));
									map.put("type", data2.optString("type"));
									if (pricearray.size() == 0) {
										map.put("isxz", "1");
									}else{
										map.put("isxz", "0");
									}
									pricearray.add(map);
								}
								// The first band is the default price; as above, an empty list
								// makes get(0) throw.
								price = pricearray.get(0).get("name");
								tv_money.setText(price);
								// The first system entry's val is the base fare. It is shown in
								// tv_price until a fare reply replaces it, and it is parsed into
								// baseFare, which throws if it is not numeric.
								base_price = system.optJSONObject(0).optString(
										"val");
								tv_price.setText(system.optJSONObject(0)
										.optString("val"));
								baseFare = Double.parseDouble(system.optJSONObject(0)
										.optString("val"));
							}else {
								toastShort(object.optString("msg"));
							}
						}

					}
				});

	}
	/**
	 * 获取送达时间
	 *
	 * @param d
	 *            传入的距离
	 * @return
	 */
	private String getDeliveryTime(double d) {
		// Minutes: 60 for distances above 0 up to 5 km, plus 30 per further 5 km pro rata. For
		// example, 12 km gives 60 + 7/5*30 = 102, returned as "102.00". Zero or negative distance
		// takes the second branch, so 0 gives "30.00".
		double juli = d;
		double time;
		// 如果给定的数值介于0-5公里(包括5公里)
		if (juli > 0 && juli <= 5) {
			time = 60;
		} else {
			// 超出5公里的部分每5公里加30分钟
			time = 60 + (juli - 5) / 5 * 30;
		}
		AppContext.LogInfo("送达时间", String.format("%.2f", time));
		return String.format("%.2f", time);
	}

	/**
	 * @desc 获取当时的时间段 返回运费加时间段
	 */
	private String onTimePeriod(double price) {
		// The clock is read in a fixed GMT+08 zone whatever the device zone is, then split into
		// hour and minute.
		SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		String dt = dff.format(new Date()); // 当前时间
		double total = price;
		int sth = 22, stm = 0;
		int eth = 23, etm = 59;
		int sth_2 = 0, stm_2 = 0;
		int eth_2 = 7, etm_2 = 0;

		String[] dds = dt.split(":");
		int dhs = Integer.parseInt(dds[0]); // 当前小时
		int dms = Integer.parseInt(dds[1]); // 当前分钟
		// Surcharge by hour: 22:xx and 23:xx always add 8, 00:xx adds 15, exactly 07:00 adds 15,
		// and hours 1 to 6, 07:01 onward and daytime keep the price. For price 10, 23:45 gives
		// "18.00" and 03:00 gives "10.00".
		if (dhs >= sth && dhs <= eth) { // 大于等于 22:00 && 小于等于 23:59
			if (dhs == sth) { // 等于22点
				if (dms >= stm) { // 00分钟以后+8
					total = price + 8;
				} else { // 00分钟以前不改
					total = price;
				}
			} else if (dhs == eth) { // 等于23点
				if (dms <= etm) { // 59分钟以前都+8
					total = price + 8;
				} else { // 59分钟以后不改
					total = price;
				}
			} else
				total = price; // 大于22点, 小于23点
		} else if (dhs >= sth_2 && dhs <= eth_2) { // 大于等于 00:00 && 小于等于 07:00
			if (dhs == sth_2) {
				if (dms >= stm_2) { // 00分钟以后+15
					total = price + 15;
				} else { // 00分钟以前不改
					total = price;
				}
			} else if (dhs == eth_2) { // 等于07
				if (dms <= etm_2) { // 00分钟以前+15
					total = price + 15;
				} else { // 00分钟以后不改
					total = price;
				}
			} else
				total = price; // 大于0点, 小于07点
		} else { // 不结算
			total = price;
		}
		AppContext.LogInfo("运费+时间段", String.format("%.2f", total));
		return String.format("%.2f", total);
	}


	/**
	 * @desc 生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The map view must receive the activity's resume, pause and destroy calls. A new GeoCoder
		// is made on every resume, replacing the one held until then.
		mMapView.onResume();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// activity 销毁时同时销毁地图控件
		mMapView.onDestroy();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_release_order;
	}

	/**
	 * Great-circle distance in km by the spherical law of cosines with Earth radius 6371 km;
	 * arguments are end first, then start. Two points 0.01° of latitude apart give about 6371 ×
	 * π/180 × 0.01 ≈ 1.11 km.
	 */
	private double getDistance(double endlat, double endlng, double startlat,
			double startlng) {
		// 计算两点距离的公式
		LatLng start = new LatLng(startlat, startlng);
		LatLng end = new LatLng(endlat, endlng);
		double EARTH_RADIUS = 6371; // 地球半径(单位km)

		double radLat1 = Math.PI / 180 * start.latitude;
		double radLat2 = Math.PI / 180 * end.latitude;
		double radLon1 = Math.PI / 180 * start.longitude;
		double radLon2 = Math.PI / 180 * end.longitude;

		double d = Math.acos(Math.sin(radLat1) * Math.sin(radLat2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.cos(radLon2 - radLon1))
				* EARTH_RADIUS;
		AppContext.LogInfo("距离", String.format("%.2f", d));
		return d;

	}
	/**
	 * 计算价格
	 *
	 * post 参数
	 *
	 * q_lat纬度 q_long经度
	 *
	 * z_lat纬度 z_long经度
	 *
	 * we 重量
	 *
	 * token
	 */
	private String base_price="";
	/**
	 * Numeric copy of the first system val, parsed in getPriceList; base_price keeps the same
	 * text.
	 */
	private double baseFare;
	/**
	 * Posts both coordinate pairs, the weight and type "1" to the fare endpoint. The reply sets
	 * the shown fare, the delivery time and the distance used by submission and by the price
	 * screen.
	 */
	private void getprice() {
		String url = AppContext.Interface + "Common/yunfei";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", PreferenceUtil.getStringValue(ReleaseOrderActivity.this, "token"));
		// Without a chosen pickup (empty label or prompt text), the receipt point is sent as both
		// ends.
		if (!"".equals(tv_fahuo.getText().toString())&& tv_fahuo.getText().toString() != null &&!"请选择购买地址,如果不填,默认就近购买".equals(tv_fahuo.getText().toString())) {
			map.put("q_lat", fahuolat);
			map.put("q_long", fahuolng);
			map.put("z_lat", shoulat);
			map.put("z_long", shoulng);
		} else {
			map.put("q_lat", shoulat);
			map.put("q_long", shoulng);
			map.put("z_lat", shoulat);
			map.put("z_long", shoulng);
		}
		map.put("we", weight);
		map.put("type", "1");
		HashMap<String, Object> logMap = new HashMap<String, Object>(map);
		logMap.remove("token");
		AppContext.LogInfo("mapsdsadsadsadas", "" + logMap);
		aq.progress("正在提交...").ajax(url, map, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);

						AppContext.LogInfo("获取分类2", "" + object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONObject data = object.optJSONObject("data");

								// Replies arrive asynchronously, so when several fare requests
								// overlap, the last reply to arrive decides the shown fare, time
								// and distance.
								tv_price.setText(data.optString("price"));
								time = data.optString("min");
								gongli = data.optString("dnce");

							}else {
								toastShort(object.optString("msg"));
							}
						}

					}
				});

	}


}
