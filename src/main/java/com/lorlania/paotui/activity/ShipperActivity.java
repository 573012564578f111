/*
 * Collects an address, door number, name and phone for one end of an order and returns them to the
 * calling activity as string extras. Location callbacks centre a Baidu map on the device, and when
 * a map move finishes the map centre is reverse geocoded so that its first POI name fills the
 * address fields. Coordinates can also come from two child screens (request codes 111 and 222),
 * and the phone can come from a contact pick (request code 0), all handled in onActivityResult.
 * The intent extra "type" sets the title and decides which checks run on confirm. The jiazai flag
 * goes from "1" to "2" once a map move finishes, and after that location fixes no longer recentre
 * the map.
 */
package com.lorlania.paotui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.LocationFace;
import com.lorlania.paotui.until.LocationFaceUtil;

public class ShipperActivity extends MyBaseActivity implements
		OnGetGeoCoderResultListener {
	private TextureMapView mMapView = null;
	private BaiduMap baiduMap;
	private ImageView btn_dinwei;
	private LinearLayout rl_adress;
	private TextView tv_dingwei, tv_shou_address, tv_changyong, tv_enter;
	private EditText tv_menpai, ed_name, ed_phone;
	/**
	 * Last fix from the location callback; addMarker and addMarker2 do nothing while it is null.
	 */
	BDLocation bdLocation;
	/**
	 * Coordinates returned on confirm, as strings; written by addMarker, by map drags and by
	 * results 111 and 222, and left at 0.0 if none of these ran.
	 */
	double mLatitude, mLongitude;
	GeoCoder mSearch = null;
	/**
	 * Last POI name from a reverse geocode; starts empty, so the first fix never matches it.
	 */
	private String address = "";
	private ImageView img_tonxun;
	private LocationFaceUtil mLocationFaceUtil;
	/**
	 * "1" until the first map move finishes, then "2"; while "1", each fix recentres the map and
	 * labels the current location with the fix's own POI.
	 */
	private String jiazai = "1";

	@Override
	public int getLayout() {
		return R.layout.activity_shipper;
	}

	@Override
	public void initUI() {
		aq.id(R.id.tv_right_text).visibility(View.VISIBLE);
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		img_tonxun = viewId(R.id.img_tonxun);
		rl_adress = viewId(R.id.rl_adress);
		tv_dingwei = viewId(R.id.tv_dingwei);
		tv_shou_address = viewId(R.id.tv_shou_address);
		tv_enter = viewId(R.id.tv_enter);
		tv_menpai = viewId(R.id.tv_menpai);
		ed_name = viewId(R.id.ed_name);
		ed_phone = viewId(R.id.ed_phone);
		tv_changyong = viewId(R.id.tv_changyong);
		// Name and phone start from the caller's extras so an edit keeps the earlier values.
		phone = getIntent().getStringExtra("phone");
		ed_phone.setText(phone);
		name = getIntent().getStringExtra("name");
		ed_name.setText(name);
		// Type "1" is the purchase case: different title, and hints that mark name and phone as
		// optional, matching enterBuy's checks.
		if ("1".equals(getIntent().getStringExtra("type"))) {
			setMyTitle("购买地址");
			ed_name.setHint("输入取货人姓名 (选填)");
			ed_phone.setHint("输入取货人手机号 (选填)");
		} else {
			setMyTitle("取货人信息");
		}

		mMapView = (TextureMapView) findViewById(R.id.bmapView);
		btn_dinwei = viewId(R.id.btn_dinwei);
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		// Reverse geocode results from this coder arrive in onGetReverseGeoCodeResult; onResume
		// replaces it with a fresh instance.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		LocationFaceUtil instance = LocationFaceUtil.getInstance();
		instance.init(ShipperActivity.this, new LocationFace() {

			@Override
			public void locationResult(BDLocation location) {

				bdLocation = location;

				// Once the user has dragged the map (jiazai "2"), later fixes stop pulling the
				// view back to the device position.
				if ("1".equals(jiazai)) {
					addMarker();
				}

				StringBuffer sb = new StringBuffer();
				sb.append(bdLocation.getDistrict()
						+ bdLocation.getStreet()
						+ bdLocation.getStreetNumber());

				StringBuffer sb2 = new StringBuffer();
				sb2.append(bdLocation.getCity() + bdLocation.getDistrict()
						+ bdLocation.getStreet()
						+ bdLocation.getStreetNumber());

				// After a drag, a label for a different POI would hide the chosen spot, so the
				// dragged-to address is shown instead. Example: jiazai "2", address "A", fix POI
				// "B" gives "A"; if address is also "B", or jiazai is still "1", "B" is shown.
				if (bdLocation != null
						&& bdLocation.getPoiList().size() > 0) {
					if (!address.equals(bdLocation.getPoiList()
							.get(0).getName())) {
						if ("1".equals(jiazai)) {
							tv_dingwei.setText("当前位置: "
									+ bdLocation.getPoiList()
											.get(0).getName());
						} else {
							tv_dingwei.setText("当前位置: " + address);
						}
					} else {
						tv_dingwei.setText("当前位置: "
								+ bdLocation.getPoiList()
										.get(0).getName());
					}

				}

			}
		});
		// Must run after baiduMap and mSearch are set, because the listeners it installs use both.
		completeLis();

	}

	/**
	 * Zooms to level 16, copies the fix into mLatitude and mLongitude, clears overlays and pans to
	 * the fix; the locate button calls this to return to the device position.
	 */
	private void addMarker() {
		if (bdLocation != null && mMapView != null) {

			baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			baiduMap.setTrafficEnabled(false);
			MapStatus mMapStatus = new MapStatus.Builder().zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			baiduMap.setMapStatus(mMapStatusUpdate);
			mLatitude = bdLocation.getLatitude();
			mLongitude = bdLocation.getLongitude();
			LatLng latLng = new LatLng(mLatitude, mLongitude);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.mipmap.weizhi);
			new MarkerOptions().position(latLng).icon(
					bitmap).draggable(true);

			baiduMap.clear();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(latLng);
			baiduMap.animateMapStatus(u);

		}
	}

	/**
	 * Unlike addMarker, this keeps mLatitude and mLongitude as set by a child screen and shows the
	 * location dot there, heading 100, before panning to it; bdLocation only gates it.
	 */
	private void addMarker2() {
		if (bdLocation != null && mMapView != null) {

			baiduMap.setMyLocationEnabled(true);

			MyLocationData locData = new MyLocationData.Builder()
					.direction(100)
					.latitude(mLatitude).longitude(mLongitude).build();
			// 设置定位数据
			baiduMap.setMyLocationData(locData);

			LatLng latLng = new LatLng(mLatitude, mLongitude);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.mipmap.weizhi);

			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(latLng);
			baiduMap.animateMapStatus(u);

		}
	}

	private String name, phone;

	@Override
	public void regUIEvent() {
		btn_dinwei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addMarker();

			}
		});

		rl_adress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The nearby picker opens only when the caller passed a non-empty city; its result
				// comes back under code 111.
				if (!"".equals(getIntent().getStringExtra("city"))
						&& getIntent().getStringExtra("city") != null) {
					Intent intent = new Intent(ShipperActivity.this,
							NearbyActivity.class);
					intent.putExtra("city", getIntent().getStringExtra("city"));
					intent.putExtra("join", "1");
					startActivityForResult(intent, 111);
				}

			}
		});
		tv_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("1".equals(getIntent().getStringExtra("type"))) {
					enterBuy();
				} else {
					enterSell();
				}
			}
		});

		tv_changyong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address book returns lat, lng, address and detailed_address under code 222.
				Intent intent = new Intent(ShipperActivity.this,
						AddressActivity.class);
				startActivityForResult(intent, 222);
			}
		});

		img_tonxun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without contact access this click only asks for it, together with storage and
				// location, under request code 2; the picker opens on a later tap once access is
				// granted.
				if (ContextCompat.checkSelfPermission(ShipperActivity.this,
						Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(ShipperActivity.this,
							new String[] {
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_CONTACTS,
									Manifest.permission.ACCESS_FINE_LOCATION, },
							2);// 自定义的code
				} else {
					Uri uri = ContactsContract.Contacts.CONTENT_URI;
					Intent intent = new Intent(Intent.ACTION_PICK, uri);
					startActivityForResult(intent, 0);
				}

			}
		});

	}

	/**
	 * Purchase case: only the door number is required, and name and phone may be empty.
	 * Coordinates go out as text, so 30.5 becomes "30.5".
	 */
	private void enterBuy() {

		if (!"".equals(tv_menpai.getText().toString())
				&& tv_menpai != null) {
			Intent intent = new Intent();
			intent.putExtra("address", tv_shou_address.getText().toString()
					.trim());
			intent.putExtra("ceng", tv_menpai.getText().toString().trim());
			intent.putExtra("name", ed_name.getText().toString().trim());
			intent.putExtra("phone", ed_phone.getText().toString().trim());
			intent.putExtra("lat", "" + mLatitude);
			intent.putExtra("lng", "" + mLongitude);
			Log.e("发货", "" + mLatitude + mLongitude);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			toastShort("请输入门牌号!");
		}
	}

	/**
	 * Checks door number, then name, then phone; the first empty one shows its toast and nothing
	 * is returned.
	 */
	private void enterSell() {
		if (!"".equals(tv_menpai.getText().toString())
				&& tv_menpai != null) {

			if (!"".equals(ed_name.getText().toString()) && ed_name != null) {

				if (!"".equals(ed_phone.getText().toString())
						&& ed_phone != null) {
					Intent intent = new Intent();
					intent.putExtra("address", tv_shou_address.getText()
							.toString().trim());
					intent.putExtra("ceng", tv_menpai.getText().toString()
							.trim());
					intent.putExtra("name", ed_name.getText().toString().trim());
					intent.putExtra("phone", ed_phone.getText().toString()
							.trim());
					intent.putExtra("lat", "" + mLatitude);
					intent.putExtra("lng", "" + mLongitude);
					Log.e("发货", "" + mLatitude + mLongitude);
					setResult(RESULT_OK, intent);
					finish();

				} else {
					toastShort("请输入收货人手机号!");
				}
			} else {
				toastShort("请输入收货人姓名!");
			}
		} else {
			toastShort("请输入门牌号!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only the phone from the picked contact is used; the name it also reads is dropped.
		case 0:
			if (data != null) {

				Uri uri = data.getData();
				String[] contacts = getPhoneContacts(uri);
				ed_phone.setText(contacts[1]);

			}

			break;

		}

		// Double.parseDouble throws if the lat or lng extra is missing or not numeric.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			aq.id(tv_shou_address).text(name);
			mLatitude = Double.parseDouble(data.getStringExtra("lat"));
			mLongitude = Double.parseDouble(data.getStringExtra("lng"));
			Log.e("mLatitude", "" + mLatitude);
			addMarker2();
		}

		// The saved address also fills the door number, so confirming right away passes the
		// door-number check if the saved entry had one.
		if (requestCode == 222 && resultCode == RESULT_OK) {
			String lat = data.getStringExtra("lat");
			String lng = data.getStringExtra("lng");
			mLatitude = Double.parseDouble(lat);
			mLongitude = Double.parseDouble(lng);
			tv_shou_address.setText(data.getStringExtra("address"));
			tv_menpai.setText(data.getStringExtra("detailed_address"));
			Log.e("mLatitude", "" + mLatitude);
			addMarker2();
		}

	}

	/**
	 * Returns {display name, first phone number} for the picked contact, or null if the query
	 * yields no cursor; the number stays null when the contact has none. Phones are looked up in
	 * the Phone table by CONTACT_ID equal to the contact's _ID.
	 */
	private String[] getPhoneContacts(Uri uri) {
		String[] contact = new String[2];
		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			// 取得联系人姓名
			int nameFieldColumnIndex = cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			contact[0] = cursor.getString(nameFieldColumnIndex);
			// 取得电话号码
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
					+ "=" + contactId, null, null);
			if (phone != null) {
				if (phone.moveToFirst()) {
					contact[1] = phone.getString(phone.getColumnIndex(Phone.NUMBER));
				}
				phone.close();
			}
			cursor.close();
		} else {
			return null;
		}
		return contact;
	}

	/**
	 * Drags update the coordinates continuously, and the end of a move turns off fix recentring
	 * and asks for the address at the map centre.
	 */
	public void completeLis() {
		baiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {

			}
		});
		baiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {

				LatLng latlng = baiduMap.getMapStatus().target;

				if (latlng != null || !"".equals(latlng)) {

					jiazai = "2";

				}

				System.err.println("*****************lat = " + latlng.latitude);
				System.err.println("*****************lng = " + latlng.longitude);

				LatLng mLatLng = new LatLng(latlng.latitude, latlng.longitude);
				ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption.location(mLatLng);
				// The result replaces tv_shou_address and address in onGetReverseGeoCodeResult, so
				// the shown address follows the centre of the map.
				mSearch.reverseGeoCode(mReverseGeoCodeOption);
				mSearch.setOnGetGeoCodeResultListener(ShipperActivity.this);

			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

				LatLng latlng = baiduMap.getMapStatus().target;

				// Keeping the centre here means confirm returns the spot under the map centre even
				// if the reverse geocode never answers.
				mLatitude = latlng.latitude;
				mLongitude = latlng.longitude;

			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		mMapView.onResume();

		// completeLis reads the mSearch field at call time, so later drags use this new coder.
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
		mMapView.onDestroy();
	}

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {

		// On failure a toast is shown and the address fields keep their previous values.
		if (reverseResult == null
				|| reverseResult.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ShipperActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		} else {

			StringBuffer sb = new StringBuffer();
			sb.append(reverseResult.getAddressDetail().district
					+ reverseResult.getAddressDetail().street
					+ reverseResult.getAddressDetail().streetNumber);

			StringBuffer sb2 = new StringBuffer();
			sb2.append(reverseResult.getAddressDetail().city
					+ reverseResult.getAddressDetail().district
					+ reverseResult.getAddressDetail().street
					+ reverseResult.getAddressDetail().streetNumber);

			// The first POI name becomes both the label and the address returned on confirm;
			// address keeps it for comparison with later fixes.
			if (reverseResult != null && reverseResult.getPoiList() != null
					&& reverseResult.getPoiList().size() > 0) {
				// 显示当前位置
				tv_dingwei.setText("当前位置: "
						+ reverseResult.getPoiList().get(0).name);
				tv_shou_address.setText(reverseResult.getPoiList().get(0).name);
				address = reverseResult.getPoiList().get(0).name;
			}

		}

	}

}
