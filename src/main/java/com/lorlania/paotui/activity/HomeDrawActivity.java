/*
 * Builds the home screen of an errand-delivery client: a Baidu map centred on the user's location,
 * a side drawer with account links, and first-run overlays for guides, coupons and an ad poster.
 * initUI binds views, starts the coupon, profile and version requests through AQuery, and asks for
 * location permission. A granted permission leads to a single location fix and to completeLis,
 * whose map listener reverse-geocodes the map centre whenever the map stops moving. The location
 * callback, the reverse-geocode callback and the city picker's result all write to shared fields
 * (bdLocation, address, jiazai, dcity) and to preferences that other screens read.
 */
package com.lorlania.paotui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyGDSBaseActivity;
import com.lorlania.paotui.base.SystemUtil;
import com.lorlania.paotui.dialog.Alert_Dialog;
import com.lorlania.paotui.dialog.ChatDialog;
import com.lorlania.paotui.dialog.HaibaoDialog;
import com.lorlania.paotui.dialog.ImgDilog;
import com.lorlania.paotui.dialog.PhoneDilog;
import com.lorlania.paotui.interfaced.CallBackInput;
import com.lorlania.paotui.until.Banben;
import com.lorlania.paotui.until.ImageUtil;
import com.lorlania.paotui.until.LocationFace;
import com.lorlania.paotui.until.LocationFaceUtil;
import com.lorlania.paotui.until.PreferenceUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeDrawActivity extends MyGDSBaseActivity implements OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {

	/**
	 * Set from the location fix in addMarker, then overwritten with the map centre on every frame
	 * while the map moves.
	 */
	double mLatitude;// 纬度
	double mLongitude;// 经度
	private PoiSearch mPoiSearch;// Poi搜索
	private TextureMapView mMapView = null;// 获取地图控件引用
	private TextView tv_suiji, tv_title, tv_dingwei, tv_money, tv_merchant, tv_individual,
			tv_youhui, tv_h_member_name,tv_name;

	private RelativeLayout first_login, rl_youhuiquan_first_login;
	private LinearLayout layout01, layout02, ll_home;
	private ImageView btn_dinwei, img_tui, im2, im3, im4, im5, im_know;
	/**
	 * POIs from the latest reverse geocode; only the first entry is read.
	 */
	private List<PoiInfo> list;
	private BaiduMap baiduMap;
	private DrawerLayout drawer_layout;
	/**
	 * Integral points from the profile response, used to pick the member tier label.
	 */
	private int score = 0;
	private CircleImageView img_touxiang;
	private int selectCity = 0;// 0判断选择的是定位城市还是选择切换的城市
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	private PhoneDilog mDilog;
	private ChatDialog chatDialog;
	private HaibaoDialog haibaoDialog;
	private String phoneNumber = "";
	private String keyword = "", name, phone,money;
	private RecyclerView rv_first_login_youhuiquan;
	private CommonAdapter<HashMap<String, String>> adapter;
	private ArrayList<HashMap<String, String>> datas = new ArrayList<>();
	private ImageView btn_tuijian;
	/**
	 * Compared with the first POI of a later location fix to decide which place name tv_dingwei
	 * shows.
	 */
	private String address = "";// 地图中心点逆地理编码得到的首个地址
	private Banben mUpdateManager;
	/**
	 * Holds "1" until the first map movement finishes, then "2". While it is "1", a location fix
	 * recentres the map and wins the tv_dingwei text; after that, the reverse-geocoded map centre
	 * wins.
	 */
	private String jiazai = "1";
	private ImgDilog imglog;
	/**
	 * Default title city. The location fix or the city picker replaces it, and it is sent as
	 * curCity when the picker page opens.
	 */
	private String dcity="东莞市";
	/**
	 * Static handle that other classes reach through getInstance. It is set in initUI, so it is
	 * null until the first instance has been built.
	 */
	private static HomeDrawActivity instance = null;

	public static HomeDrawActivity getInstance() {
		return instance;
	}

	public static void setInstance(HomeDrawActivity instance) {
		HomeDrawActivity.instance = instance;
	}
	

	/**
	 * Dismisses any open chat dialog before opening a new one, so at most one is held in
	 * chatDialog. The input callback closes the dialog it belongs to.
	 */
	public void setDialog(String url) {
		if (chatDialog != null) {
			chatDialog.dismiss();
		}
		chatDialog = new ChatDialog(HomeDrawActivity.this, url, new CallBackInput() {

			@Override
			public void input(String content) {
				chatDialog.dismiss();
			}
		});
		chatDialog.show();

	}

	@Override
	public void updateUI(Message msg) {

	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public void initUI() {
		// Registered first so that getInstance returns this activity even while the notification
		// dialog below is open.
		setInstance(this);
		if (!isNotificationEnabled(this) ){
		
			 new Alert_Dialog(this).builder().setCancelable(true).setTitle(
			 "提醒").setMsg("推送通知未允许！请手动允许通知提醒！").setPositiveButton("确定", new
			 View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
			 toSetting();
			
			 }
			
			 }).setNegativeButton("取消", new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
			
			 }
			
			 }).show();
			 
		}
		Log.e("2321", "initUI:++++ ");
		// Must run before anything else touches a view field, because every view, including
		// mMapView, is looked up here.
		findID();
		rv_first_login_youhuiquan
				.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// Each coupon row shows its threshold: a "full" value of "0" shows the general-coupon
		// label, while for example "20" shows the "spend 20 yuan" text.
		adapter = new CommonAdapter<HashMap<String, String>>(context, R.layout.item_first_login_youhuiquan, datas) {
			@Override
			protected void convert(ViewHolder holder, HashMap<String, String> hashMap, int position) {
				TextView tv_money = holder.getView(R.id.tv_money);
				TextView tv_tiaojian = holder.getView(R.id.tv_tiaojian);
				TextView tv_data = holder.getView(R.id.tv_data);
				if ("0".equals(hashMap.get("full"))) {
					tv_tiaojian.setText("通用劵");
				} else {
					tv_tiaojian.setText("满" + hashMap.get("full") + "元可用");
				}

				tv_money.setText(hashMap.get("price"));
				tv_data.setText(hashMap.get("end_time"));

			}
		};
		// The adapter is attached before youhui runs, since youhui's callback appends to datas and
		// calls notifyDataSetChanged on it.
		rv_first_login_youhuiquan.setAdapter(adapter);
		// 优惠劵
		youhui();
		// 设置会员引导图示
		if (!PreferenceUtil.getBooleanValue(this, "first")
				&& PreferenceUtil.getBooleanValue(this, "show_guide")) {
			// The guide images appear only once. Setting "first" here hides them on later
			// launches. While they are visible the ad poster waits until im5 is tapped.
			PreferenceUtil.setBooleanValue(this, "first", true);
			im2.setVisibility(View.VISIBLE);
			im3.setVisibility(View.VISIBLE);
			im4.setVisibility(View.VISIBLE);
			im5.setVisibility(View.VISIBLE);
		} else {
			im2.setVisibility(View.GONE);
			im3.setVisibility(View.GONE);
			im4.setVisibility(View.GONE);
			im5.setVisibility(View.GONE);
			getpicadv();
		}

		// A "logintimes" extra of "1" opens the first-login panel. Its back button swaps that
		// panel for the coupon list.
		if ("1".equals(getIntent().getStringExtra("logintimes"))) {
			first_login.setVisibility(View.VISIBLE);
			aq.id(R.id.img_back_left_select).visibility(View.VISIBLE).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					first_login.setVisibility(View.GONE);
					rl_youhuiquan_first_login.setVisibility(View.VISIBLE);
				}
			});
		} else {
			first_login.setVisibility(View.GONE);
			rl_youhuiquan_first_login.setVisibility(View.GONE);
		}
		// A "couponnum" extra of "2" shows the image dialog on entry.
		if ("2".equals(getIntent().getStringExtra("couponnum"))) {
			imglog = new ImgDilog(this);
			imglog.show();
		}

		// mSearch is created before showContacts because the map listener installed by completeLis
		// calls reverseGeoCode on it.
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();

		mSearch = GeoCoder.newInstance();

		// 设置检索监听器
		mSearch.setOnGetGeoCodeResultListener(this);

		// Either starts a location fix and installs the map listener, or requests permissions. In
		// the second case onRequestPermissionsResult does the same work later.
		showContacts();// 定位
		
		// onResume requests the profile too, so on first start it is fetched twice.
		getUserInfo();

		testRandom2();
		VersionUpdate();

		// The fix started above answers asynchronously, so at this point the value may still come
		// from an earlier fix.
		keyword = PreferenceUtil.getStringValue(this, "addstreet");

	}

	/**
	 * Binds every view field and shows both toolbar icons. The recommend icon stays hidden, and
	 * the title starts as dcity.
	 */
	private void findID() {
		drawer_layout = (DrawerLayout) viewId(R.id.drawer_layout);
		layout01 = (LinearLayout) viewId(R.id.layout01);
		layout02 = (LinearLayout) viewId(R.id.layout02);
		ll_home = (LinearLayout) viewId(R.id.ll_home);
		im2 = (ImageView) viewId(R.id.im2);
		im3 = (ImageView) viewId(R.id.im3);
		im4 = (ImageView) viewId(R.id.im4);
		im5 = (ImageView) viewId(R.id.im5);
		btn_tuijian = (ImageView) viewId(R.id.btn_tuijian);
		im_know = (ImageView) viewId(R.id.im_know);
		rv_first_login_youhuiquan = (RecyclerView) viewId(R.id.rv_first_login_youhuiquan);
		aq.id(R.id.img_left).visibility(View.VISIBLE);
		aq.id(R.id.img_right).visibility(View.VISIBLE);
		tv_money = (TextView) viewId(R.id.tv_money);
		tv_youhui = (TextView) viewId(R.id.tv_youhui);
		img_touxiang = (CircleImageView) viewId(R.id.img_touxiang);
		tv_name = (TextView) viewId(R.id.tv_name);
		btn_dinwei = (ImageView) viewId(R.id.btn_dinwei);
		tv_dingwei = (TextView) viewId(R.id.tv_dingwei);
		tv_suiji = (TextView) viewId(R.id.tv_suiji);
		img_tui = (ImageView) viewId(R.id.img_tui);
		first_login = (RelativeLayout) viewId(R.id.rl_first);
		rl_youhuiquan_first_login = (RelativeLayout) viewId(R.id.rl_youhuiquan_first_login);

		tv_merchant = (TextView) viewId(R.id.tv_merchant);
		tv_individual = (TextView) viewId(R.id.tv_individual);
		tv_h_member_name = (TextView) viewId(R.id.tv_h_member_name);
		tv_title = (TextView) viewId(R.id.tv_title);
		// The map view is looked up through findViewById instead of viewId. initUI and the
		// lifecycle methods rely on it being set here.
		mMapView = (TextureMapView) findViewById(R.id.bmapView);// 获取地图控件引用
		img_tui.setVisibility(View.GONE);
		tv_title.setText(dcity);
	}

	/**
	 * 城市选择
	 */
	private void getCitys() {
		// The picker opens only after a location fix has stored "city". Until then a tap on the
		// title does nothing.
		String citys = PreferenceUtil.getStringValue(HomeDrawActivity.this, "city");
		if (!"".equals(citys)) {
			Intent intent = new Intent(HomeDrawActivity.this, weburlView.class);
			intent.putExtra("titles", "城市选择");
			intent.putExtra("url",AppContext.Interface
					+ "view/citylist?cityname="+ citys
					+ "&t=" + PreferenceUtil.getStringValue(HomeDrawActivity.this, "token") + "&curCity="
							+ dcity + "&v=2130" + "&ctype=1");
			// Request code 366 is matched in onActivityResult, which reads cityname, lat and lng
			// from the result.
			startActivityForResult(intent, 366);
		}
	}

	/**
	 * Asks for the poster of ad slot "3" in the selected city. On code "1" it stores a
	 * HaibaoDialog and shows it; the right toolbar icon can reopen it later.
	 */
	private void getpicadv() {
		String url = AppContext.Interface + "Member/getpicav";
		HashMap<String, Object> map = new HashMap<>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("id", "3");
		map.put("city", PreferenceUtil.getStringValue(this, "selectcity"));
		aq.progress(setMessageForProgessDialogAdd("加载中..."))
				.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("adv", object + "");
						if (null != object) {
							// A null object or any other code leaves haibaoDialog unchanged, so
							// the right icon shows the previous poster or nothing.
							if ("1".equals(object.optString("code"))) {
								JSONObject data = object.optJSONObject("data");
								haibaoDialog = new HaibaoDialog(HomeDrawActivity.this, data.optString("img"),
										data.optString("url"));
								haibaoDialog.show();
							}
						}
					}
				});
	}

	/**
	 * Recentres the map on the last location fix at zoom 16 and clears all overlays. It does
	 * nothing until bdLocation is set by the location callback.
	 */
	private void addMarker() {
		if (bdLocation != null && mMapView != null && baiduMap != null) {
			baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					// 设置为普通地图
					baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			});
			// 不显示交通网络
			baiduMap.setTrafficEnabled(false);
			// 设置baiduMap缩放比例
			MapStatus mMapStatus = new MapStatus.Builder().zoom(16).build();
			// The zoom is applied at once, and the centre is moved afterwards with an animation.
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			baiduMap.setMapStatus(mMapStatusUpdate);
			// 定位地点坐标
			mLatitude = bdLocation.getLatitude();
			mLongitude = bdLocation.getLongitude();

			LatLng latLng = new LatLng(mLatitude, mLongitude);
			Log.i("988", "latLng++: " + mLatitude + "   ++" + mLongitude);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.paonan);
			new MarkerOptions().position(latLng) // 必传参数
					.icon(bitmap) // 必传参数
					.draggable(false); // 设置手势拖拽
			baiduMap.clear();
			// After the camera stops, the listener from completeLis reverse-geocodes this new
			// centre and updates the place text.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			baiduMap.animateMapStatus(u);

		}
	}

	/**
	 * Same as addMarker, but centres on the coordinates chosen in the city picker. It still
	 * requires bdLocation, so without a prior fix a picked city does not move the map.
	 */
	private void addMarker1() {
		if (bdLocation != null && mMapView != null && baiduMap != null) {
			baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					// 设置为普通地图
					baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			});
			// 不显示交通网络
			baiduMap.setTrafficEnabled(false);
			// 设置baiduMap缩放比例
			MapStatus mMapStatus = new MapStatus.Builder().zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			baiduMap.setMapStatus(mMapStatusUpdate);
			// 所选城市坐标

			LatLng latLng = new LatLng(cmLatitude, cmLongitude);
			// cmLatitude and cmLongitude are parsed from the picker result just before this method
			// is called.
			Log.i("988", "latLng++: " + cmLatitude + "   ++" + cmLongitude);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.paonan);
			new MarkerOptions().position(latLng) // 必传参数
					.icon(bitmap) // 必传参数
					.draggable(false); // 设置手势拖拽
			baiduMap.clear();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			baiduMap.animateMapStatus(u);

		}
	}

	/**
	 * Must run after baiduMap and mSearch exist. Callers invoke it only after location permission
	 * is granted.
	 */
	public void completeLis() {

		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * 
			 * @param arg0
			 *            地图状态改变开始时的地图状态
			 */
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
			}

			/**
			 * 地图状态变化结束
			 * 
			 * @param arg0
			 *            当前地图状态
			 */
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Reads the live centre from the map instead of the argument. The centre reached
				// when the movement ends is the one geocoded.
				LatLng latlng = baiduMap.getMapStatus().target;
				// Leaves the initial-load state, so later location fixes no longer recentre the
				// map.
				if (latlng != null || !"".equals(latlng)) {
					jiazai = "2";
				}

				System.err.println("*****************lat = " + latlng.latitude);
				System.err.println("*****************lng = " + latlng.longitude);
				LatLng mLatLng = new LatLng(latlng.latitude, latlng.longitude);
				ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption.location(mLatLng);
				// 地理逆编码
				mSearch.reverseGeoCode(mReverseGeoCodeOption);
				// Re-registers this activity as the geocode listener. initUI registered it
				// already.
				mSearch.setOnGetGeoCodeResultListener(HomeDrawActivity.this);

			}

			/**
			 * 地图状态处于动画变化过程中
			 * 
			 * @param arg0
			 *            当前地图状态
			 */
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				// 当地图放大缩小的时候,获取中心点坐标
				LatLng latlng = baiduMap.getMapStatus().target;
				// Keeps mLatitude and mLongitude following the centre during drags and zooms, so
				// the log line in onGetReverseGeoCodeResult shows the centre.
				mLatitude = latlng.latitude;
				mLongitude = latlng.longitude;
			}
		});
	}

	/**
	 * 获取数字(3-10随机)
	 */
	private void testRandom2() {
		// nextInt(8) returns 0 to 7, so the count is 3 to 10. For example, a draw of 5 shows 8.
		int randomCount = new Random().nextInt(8) + 3;

		tv_suiji.setText("附近有" + randomCount + "位跑男位跑男为您服务");
	}

	/**
	 * Wires the guide overlays, drawer items and order entry points. Handlers read name, phone and
	 * money, which getUserInfo fills, so they are null before the first profile response.
	 */
	@Override
	public void regUIEvent() {
		im2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				im2.setVisibility(View.GONE);
			}
		});

		im3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				im3.setVisibility(View.GONE);
			}
		});

		im4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				im4.setVisibility(View.GONE);
			}
		});

		im5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				im5.setVisibility(View.GONE);
				// The last guide image is the one that triggers the poster request that initUI
				// skipped.
				getpicadv();
			}
		});

		tv_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCitys();
			}
		});

		im_know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_youhuiquan_first_login.setVisibility(View.GONE);
			}
		});

		btn_tuijian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goActivity(InviteFriendsActivity.class);
			}
		});

		aq.id(R.id.tv_buy).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(HomeDrawActivity.this, NeworderfabuActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});

		aq.id(R.id.tv_ride).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeDrawActivity.this, NeworderbsongActvity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});

		aq.id(R.id.ll_yuer).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeDrawActivity.this, AccountActivity.class);
				intent.putExtra("money", money);
				startActivity(intent);
			}
		});

		aq.id(R.id.img_right).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The poster can be reopened only after getpicadv has built it once.
				if (haibaoDialog != null) {
					haibaoDialog.show();
				}
			}
		});

		aq.id(R.id.img_left).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// layout02 is the drawer panel.
				drawer_layout.openDrawer(layout02);
			}
		});

		aq.id(R.id.tv_muolder).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeDrawActivity.this, MyOrderActivity.class);
				// Before the first fix both are null, which MyOrderActivity sends as "null".
				intent.putExtra("lng", bdLocation != null ? bdLocation.getLongitude() : null);
				intent.putExtra("lat", bdLocation != null ? bdLocation.getLatitude() : null);
				startActivity(intent);
			}
		});

		aq.id(R.id.tv_newaction).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goActivity(LatestActivity.class);
			}
		});

		aq.id(R.id.tv_kefu).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeDrawActivity.this, KefuActivity.class);
				intent.putExtra("phoneNumber", phoneNumber);
				intent.putExtra("url", AppContext.Interface + "View/OnlineService");
				startActivity(intent);
			}
		});

		aq.id(R.id.tv_coupouling).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeDrawActivity.this, CouponlingActivity.class);
				intent.putExtra("url", AppContext.Interface + "View/couppond?token="
						+ PreferenceUtil.getStringValue(HomeDrawActivity.this, "token"));
				startActivity(intent);
			}
		});

		aq.id(R.id.tv_myaddress).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeDrawActivity.this, NewmyaddressActivity.class);
				startActivity(intent);
			}
		});

		aq.id(R.id.tv_set).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goActivity(SetActivity.class);
			}
		});

		// 企业版
		aq.id(R.id.tv_qiyeban).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeDrawActivity.this, EnterpriseActivity.class);
				// Without a city from a location fix, only a toast is shown, and
				// EnterpriseActivity still opens without the city, type and state extras.
				if (bdLocation != null && bdLocation.getCity() != null && !"".equals(bdLocation.getCity())) {
					intent.putExtra("city", bdLocation.getCity());
					intent.putExtra("type", getIntent().getStringExtra("type"));
					intent.putExtra("state", getIntent().getStringExtra("state"));
				} else {
					toastShort("请获取定位后重试");
				}
				startActivity(intent);
			}
		});

		aq.id(R.id.ll_youhuijuan).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goActivity(CouponActivity.class);
			}
		});

		btn_dinwei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addMarker();
			}
		});

		ll_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goActivity(MembershipActivity.class);
			}
		});

		img_tui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goActivity(InviteFriendsActivity.class);
			}
		});

		aq.id(R.id.tv_recommend_user).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goActivity(InviteFriendsActivity.class);
			}
		});

		aq.id(R.id.tv_recommend_run).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goActivity(InviteRunManActivity.class);
			}
		});

		tv_merchant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HomeDrawActivity.this, EnterpriseActivity.class);
				// Same extras as the enterprise item, plus "first". It is started for result 102
				// so that returning with RESULT_OK shows the coupon list.
				if (bdLocation != null && !"".equals(bdLocation.getCity()) && bdLocation.getCity() != null) {
					intent.putExtra("city", bdLocation.getCity());
					intent.putExtra("type", getIntent().getStringExtra("type"));
					intent.putExtra("state", getIntent().getStringExtra("state"));
					intent.putExtra("first", "1");
				} else {
					toastShort("请获取定位后重试");
					intent.putExtra("first", "1");
				}
				startActivityForResult(intent, 102);
				first_login.setVisibility(View.GONE);
			}
		});

		tv_individual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing the individual option goes straight from the first-login panel to the
				// coupon list.
				first_login.setVisibility(View.GONE);
				rl_youhuiquan_first_login.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * 获取用户资料
	 */
	private void getUserInfo() {
		// Sends the token and a device description "brand(model  version)". A null response is
		// ignored.
		String url = AppContext.Interface + "Member/getUserInfo";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		AppContext.LogInfo("map", map.keySet() + "");
		// The token is logged on the line above, before phonetype and vison are added, so only its
		// key is printed.
		map.put("phonetype", SystemUtil.getDeviceBrand() + "(" + SystemUtil.getSystemModel() + "  "
				+ SystemUtil.getSystemVersion() + ")");
		map.put("vison", "v2");
		Log.i("ljh", "获取用户资料++: " + map.keySet());
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("获取用户资料", object + "");
				Log.i("ljh", "获取用户资料js++: " + object);
				if (null != object) {
					// Code "1" fills the drawer and caches the contact fields. Code "-2" logs out.
					// Any other code toasts the server message.
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");
						if (!"".equals(data.optString("photo"))) {
							ImageUtil.loadImageByURL(data.optString("photo"), img_touxiang, 100, 100,
									HomeDrawActivity.this);
						}
						// 会员
						score = data.optInt("integral");
						// Tier by points: below 10 is the first label, 10 to 99 the second, 100 to
						// 399 the third, and 400 or more the fourth. For example, 150 points gives
						// the third tier.
						if (score < 10) {
							tv_h_member_name.setText("金卡会员");
						} else if (score >= 10 && score < 100) {
							tv_h_member_name.setText("白金会员");
						} else if (score >= 100 && score < 400) {
							tv_h_member_name.setText("黑金会员");
						} else if (score >= 400) {
							tv_h_member_name.setText("钻石会员");
						}
						tv_name.setText(data.optString("nick"));
						tv_money.setText(data.optString("money"));
						tv_youhui.setText(data.optString("couponCount"));
						phoneNumber = data.optString("phoneNumber");
						phone = data.optString("phone");
						name = data.optString("nick");
						money=data.optString("money");
						// Stored through setSaveData so that other screens can read these values
						// without a new request.
						setSaveData("incode", data.optString("incode"));
						setSaveData("phone", data.optString("phone"));
						setSaveData("name", data.optString("nick"));

					} else if ("-2".equals(object.optString("code"))) {
						// Clears the token and login flag before opening LoginActivity and
						// finishing, so returning does not land back here.
						setSaveData("token", "");
						PreferenceUtil.setBooleanValue(HomeDrawActivity.this, "isLogin", false);
						Intent intent = new Intent(HomeDrawActivity.this, LoginActivity.class);
						intent.putExtra("login", "false");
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
	 * 在线更新
	 */
	private void VersionUpdate() {
		// Posts this app's version name. Code "1" passes the download url, message and server
		// version to Banben, which decides whether to prompt.
		String url = AppContext.Interface + "Common/VersionUpdate";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "1");
		// If the version name lookup throws, editionhao is left out but the request is still sent.
		try {
			params.put("edition_type", "2");
			params.put("editionhao", getVersionName());
			AppContext.LogInfo("getVersionName()getVersionName()getVersionName()", getVersionName() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		aq.progress("正在提交...").ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("版本更新", object + "");
				if (null != object) {
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");
						mUpdateManager = new Banben(HomeDrawActivity.this);
						mUpdateManager.checkUpdateInfo(data.optString("url"), object.optString("msg"),
								data.optString("editionhao"), "");
					}
				}
			}
		});
	}

	/**
	 * 返回当前程序版本名
	 *
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = null;

		// Reads versionName of this package with no extra flags. It throws if the package cannot
		// be found, and VersionUpdate catches that.
		packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * Handles forward geocode results by storing the address in keyword. A null or failed result
	 * shows a toast instead.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(HomeDrawActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
		} else {
			keyword = geoCodeResult.getAddress();
		}
	}

	/**
	 * Receives the reverse geocode of the map centre. Only a non-empty POI list changes the
	 * screen; an empty one leaves the old text.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(HomeDrawActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
		} else {
			Log.i("978", "当前位置当前位置当前位置当前位置++: " + mLatitude + "   ++" + mLongitude);
			StringBuffer sb = new StringBuffer();
			sb.append(result.getAddressDetail().district + result.getAddressDetail().street
					+ result.getAddressDetail().streetNumber);
			// The first POI is taken as the current place. Its name becomes both the label and the
			// address used by the location callback.
			list = result.getPoiList();
			if (list != null && list.size() > 0) {
				tv_dingwei.setText("当前位置: " + list.get(0).name);
				address = list.get(0).name;
				baiduMap.clear();
				// The nearby-runner count is redrawn on every successful centre lookup.
				testRandom2();
				Double biaolat = list.get(0).location.latitude;
				Double biaolng = list.get(0).location.longitude;
				// Rounded to two decimals with String.format. For example, 22.9876 is stored as
				// "22.99".
				PreferenceUtil.setStringValue(HomeDrawActivity.this, "PTlat",
						String.format("%.2f", biaolat) + "");
				PreferenceUtil.setStringValue(HomeDrawActivity.this, "PTlng",
						String.format("%.2f", biaolng) + "");
			}
		}

	}

	/**
	 * Coordinates of the city picked in the picker. They stay 0 until onActivityResult with code
	 * 366.
	 */
	double cmLatitude;
	double cmLongitude;

	/**
	 * Code 102 comes from the merchant option, and 366 from the city picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The merchant screen returning RESULT_OK moves on to the coupon list.
		if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			rl_youhuiquan_first_login.setVisibility(View.VISIBLE);
		}

		// Updates the title and dcity, recentres through addMarker1, and stores the choice so that
		// requests such as getpicadv use it.
		if (requestCode == 366 && resultCode == Activity.RESULT_OK) {
			tv_title.setText(data.getStringExtra("cityname"));
			// The lat and lng extras must be numeric strings. A missing or non-numeric value makes
			// parseDouble throw.
			cmLongitude = Double.parseDouble(data.getStringExtra("lng"));
			cmLatitude = Double.parseDouble(data.getStringExtra("lat"));
			dcity=data.getStringExtra("cityname");
			selectCity = 1;
			addMarker1();

			PreferenceUtil.setStringValue(HomeDrawActivity.this, "selectcity", data.getStringExtra("cityname"));

			PreferenceUtil.setStringValue(HomeDrawActivity.this, "selectcitylat", data.getStringExtra("lat"));
			PreferenceUtil.setStringValue(HomeDrawActivity.this, "selectcitylng", data.getStringExtra("lng"));
		}

	}
	/**
	 * Last location fix. It is null until the first location callback, which is why the map and
	 * enterprise handlers check it.
	 */
	BDLocation bdLocation;

	@Override
	public int getLayout() {
		return R.layout.activity_home_drawer;
	}

	/**
	 * Forwards the lifecycle to the map view and refreshes the profile after returning from other
	 * screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		getUserInfo();
		Log.e("2321", "onResume:++++ ");
		// isForeground is false both here and in onPause. It becomes true only in onStop.
		isForeground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		Log.e("2321", "onPause:++++ ");
		isForeground = false;
	}

	/**
	 * Static, so other classes can read it.
	 */
	public static boolean isForeground = false;

	@Override
	public void onStop() {
		super.onStop();
		Log.e("2321", "onStop:++++ ");
		isForeground = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		Log.e("2321", "onDestroy:++++ ");
	}

	/**
	 * Starts the dial intent only when CALL_PHONE is already granted. Otherwise nothing happens.
	 */
	private void call(String telPhone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telPhone));
		if (ActivityCompat.checkSelfPermission(HomeDrawActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			startActivity(intent);
		}
	}

	/**
	 * Request code shared by requestPermissions in showContacts and by onRequestPermissionsResult.
	 */
	private static final int BAIDU_READ_PHONE_STATE = 100;// 定位权限请求
	/**
	 * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
	 * press always shows the toast.
	 */
	private long oldTime = 0;

	/**
	 * 检查定位权限并开始定位
	 */
	public void showContacts() {
		// android 6.0以上需要动态获取权限
		if (ActivityCompat.checkSelfPermission(HomeDrawActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HomeDrawActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HomeDrawActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			// Location starts only when all three permissions are granted. Otherwise the same
			// three are requested.
			final LocationFaceUtil instance = LocationFaceUtil.getInstance();
			instance.init(HomeDrawActivity.this, new LocationFace() {

				@Override
				public void locationResult(BDLocation location) {
					// The client is stopped on the first result, so each init call produces one
					// fix.
					instance.mLocationClient.stop();
					bdLocation = location;

					// Recentres only before the first map movement ends, so later fixes do not
					// pull the map away from where the user panned.
					if ("1".equals(jiazai)) {
						addMarker();
					}
					// These preferences feed getCitys ("city") and the ad and city requests
					// ("selectcity"). The fix overwrites any city picked earlier.
					PreferenceUtil.setStringValue(HomeDrawActivity.this, "addstreet", bdLocation.getAddrStr());
					PreferenceUtil.setStringValue(HomeDrawActivity.this, "city", bdLocation.getCity());
					PreferenceUtil.setStringValue(HomeDrawActivity.this, "selectcity", bdLocation.getCity());
					dcity=bdLocation.getCity();
					Log.e("发货scityscityscity", "" + dcity);
					tv_title.setText(dcity);
					StringBuffer sb = new StringBuffer();
					sb.append(bdLocation.getDistrict() + bdLocation.getStreet() + bdLocation.getStreetNumber());
					// The first POI is shown when it matches the reverse-geocoded address or when
					// the map has not moved yet. Otherwise the centre's address is kept.
					if (bdLocation != null && bdLocation.getPoiList().size() > 0) {

						if (address.equals(bdLocation.getPoiList().get(0).getName())) {
							// 如果后面点击标点返回的 第一个信息没有变化，还是原来的，就更新UI
							tv_dingwei.setText("当前位置: " + bdLocation.getPoiList().get(0).getName());

						} else if ("1".equals(jiazai)) {
							tv_dingwei.setText("当前位置: " + bdLocation.getPoiList().get(0).getName());
						} else {
							tv_dingwei.setText("当前位置: " + address);
						}
					}
				}
			});
			// The map listener is installed right after location starts, so moving the map before
			// the fix already triggers geocoding.
			completeLis();// 调用方法
		} else {
			Toast.makeText(getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
			// 申请权限
			ActivityCompat.requestPermissions(HomeDrawActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, BAIDU_READ_PHONE_STATE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// The code passed to requestPermissions in showContacts. Only grantResults[0] is
			// checked, which is ACCESS_COARSE_LOCATION, the first entry of that request.
			case BAIDU_READ_PHONE_STATE:
				// Repeats the setup from showContacts: one fix, the same preference writes and
				// title update, then completeLis.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					final LocationFaceUtil instance = LocationFaceUtil.getInstance();
					instance.init(HomeDrawActivity.this, new LocationFace() {

						@Override
						public void locationResult(BDLocation location) {
							instance.mLocationClient.stop();
							bdLocation = location;

							if ("1".equals(jiazai)) {
								addMarker();
							}

							PreferenceUtil.setStringValue(HomeDrawActivity.this, "addstreet", bdLocation.getAddrStr());
							PreferenceUtil.setStringValue(HomeDrawActivity.this, "city", bdLocation.getCity());
							PreferenceUtil.setStringValue(HomeDrawActivity.this, "selectcity", bdLocation.getCity());

							// As in showContacts, the fix replaces any city chosen in the picker.
							dcity=bdLocation.getCity();
							tv_title.setText(dcity);
							StringBuffer sb = new StringBuffer();
							sb.append(bdLocation.getDistrict() + bdLocation.getStreet() + bdLocation.getStreetNumber());
							if (bdLocation != null && bdLocation.getPoiList().size() > 0) {
								if (address.equals(bdLocation.getPoiList().get(0).getName())) {
									// 如果后面点击标点返回的 第一个信息没有变化，还是原来的，就更新UI
									tv_dingwei.setText("当前位置: " + bdLocation.getPoiList().get(0).getName());

								} else if ("1".equals(jiazai)) {
									tv_dingwei.setText("当前位置: " + bdLocation.getPoiList().get(0).getName());
								} else {
									tv_dingwei.setText("当前位置: " + address);
								}
							}

						}
					});
					completeLis();// 调用方法（定位结果监听）
				} else {
					// 用户拒绝申请权限 （返回code是-1）
					Toast.makeText(getApplicationContext(), "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The POI search callbacks only log the results.
	 */
	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		Log.e("2121", "onGetPoiResult00: " + poiResult);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		Log.e("2121", "onGetPoiDetailResult11: " + poiDetailResult);
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
		Log.e("2121", "onGetPoiIndoorResult222: " + poiIndoorResult);
	}

	/**
	 * Loads the first page of coupons and appends each entry's full, price and end_time to datas.
	 * It is called only from initUI, so the list is not reloaded on resume.
	 */
	private void youhui() {
		String url = AppContext.Interface + "Member/mynewCoupon";
		HashMap<String, String> map = new HashMap<>();
		map.put("token", PreferenceUtil.getStringValue(HomeDrawActivity.this, "token"));
		map.put("page", "1");
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (null != object) {
					if ("1".equals(object.optString("code"))) {
						Log.e("data", object + "");
						JSONArray data = object.optJSONArray("data");
						// Each server entry becomes one row. Values are read with optString, so
						// missing keys show as empty text.
						for (int i = 0; i < data.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<>();
							JSONObject jsonObject = data.optJSONObject(i);
							hashMap.put("full", jsonObject.optString("full"));
							hashMap.put("price", jsonObject.optString("price"));
							hashMap.put("end_time", jsonObject.optString("end_time"));

							datas.add(hashMap);
						}
						// One refresh after all rows are added, instead of one per row.
						adapter.notifyDataSetChanged();
					} else {
						toastShort(object.optString("msg"));
					}
				}
			}
		});
	}

	/**
	 * Consumes every back key-down by returning true. Other keys and actions go through the
	 * default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean flag = true;
		// 捕获返回按键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			// Exit needs two presses within 2000 ms. For example, a press at t and another at
			// t+1500 gives 1500, which is not above 2000, so the app exits. A second press at
			// t+2500 shows the toast again and resets oldTime.
			if (System.currentTimeMillis() - oldTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				oldTime = System.currentTimeMillis();

			} else {
				// Sends the task to the background before finishing this activity.
				moveTaskToBack(true);
				this.finish();
			}

		} else {
			flag = super.dispatchKeyEvent(event);
		}

		return flag;

	}


	/**
	 * Reports whether this app may post notifications by calling AppOpsManager.checkOpNoThrow
	 * through reflection with the OP_POST_NOTIFICATION op code, the app's uid and its package.
	 * Only MODE_ALLOWED counts as enabled.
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
			Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

			// The field is static, so the argument to get is ignored and the op code is returned.
			int value = (int) opPostNotificationValue.get(Integer.class);
			return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any reflection failure lands here, so initUI then shows the reminder dialog.
		return false;
	}
	/**
	 * Opens this app's settings page in a new task so that the user can turn notifications on.
	 */
	private void toSetting() {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// From API 9 on, the application-details screen is opened for this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		startActivity(localIntent);
	}
}
