/*
 * Collects a delivery recipient's address, door number, name and phone around a map, then returns
 * them to the caller as a result Intent. initUI reads defaults from the launching Intent, starts a
 * location callback and registers map listeners. Each finished map movement reverse-geocodes the
 * map center through mSearch, and onGetReverseGeoCodeResult writes the first POI name into the
 * address views. The fields mLatitude, mLongitude, address and jiazai carry state between the
 * location callback, the map listeners and onActivityResult. The confirm button checks the fields
 * and finishes with RESULT_OK.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class ConsigneeActivity extends MyBaseActivity implements OnGetGeoCoderResultListener{

	/**
	 * Coordinates that are returned on confirm. They are overwritten by a location fix in
	 * addMarker, by every map movement, and by results from request codes 111 and 222. They are
	 * sent back as the "lat" and "lng" strings.
	 */
	double mLatitude;
    double mLongitude;
    private EditText ed_louceng;
    private EditText ed_name;
    private EditText ed_phone;
    private LinearLayout rl_adress;
    private RelativeLayout rl_louceng;
    private RelativeLayout rl_name;
    private RelativeLayout rl_phone;
    private TextView tv_enter;
    private TextView tv_changyong;
	private LocationFaceUtil mLocationFaceUtil;
	private TextureMapView mMapView = null;
    private BaiduMap baiduMap;
    BDLocation bdLocation;
	private ImageView img_tonxun;
	private String name;
	private TextView tv_shou_address;
	private ImageView btn_dinwei;
	 GeoCoder mSearch = null;
	 private TextView tv_dingwei;
	 /**
	  * Name of the first POI from the latest successful reverse geocode. The location callback
	  * compares it with the first POI of each fix to choose the label text.
	  */
	 private String address = "";
	 /**
	  * Stays "1" until the first finished map movement sets it to "2". While it is "1", each
	  * location fix recenters the map and labels the view with the fix's POI.
	  */
	 private String jiazai = "1";
	 private String phone;
	@Override
	public int getLayout() {
		return R.layout.activity_consignee;
	}

	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setMyTitle("收货人信息");
		aq.id(R.id.tv_right_text).visibility(View.VISIBLE);
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		img_tonxun = viewId(R.id.img_tonxun);
		rl_adress = viewId(R.id.rl_adress);
		rl_louceng = viewId(R.id.rl_louceng);
		rl_name = viewId(R.id.rl_name);
		rl_phone = viewId(R.id.rl_phone);
		tv_enter = viewId(R.id.tv_enter);
		tv_changyong = viewId(R.id.tv_changyong);
		tv_shou_address = viewId(R.id.tv_shou_address);
		// Starts as the caller's "address" extra. A reverse geocode or a picker result can replace
		// it.
		tv_shou_address.setText(getIntent().getStringExtra("address"));
		ed_louceng = viewId(R.id.ed_louceng);
		// 收件楼层
		if(getIntent().getStringExtra("receipt_floor")!=null && !"".equals(getIntent().getStringExtra("receipt_floor"))){
			ed_louceng.setText(getIntent().getStringExtra("receipt_floor"));
		}else{
			ed_louceng.setHint("请输入门牌号");
		}
		
		ed_name = viewId(R.id.ed_name);
		name = getIntent().getStringExtra("name");
		
		// For an existing entry (types not "1"), the old name is shown only as a hint. An
		// untouched field therefore stays empty, and confirm falls back to the hint.
		if(!"1".equals(getIntent().getStringExtra("types"))){
			// 1是新增   新增的时候其他信息  属于空  不显示信息
			ed_name.setHint(name);
		}else{
			ed_name.setHint("请输入收货人名字");
		}
		
		ed_phone = viewId(R.id.ed_phone);
		phone = getIntent().getStringExtra("phone");
		if("1".equals(getIntent().getStringExtra("types"))){
			// 1是新增   新增的时候其他信息  属于空  不显示信息
			ed_phone.setHint("请输入收货人电话");
		}else{
			ed_phone.setHint(phone);
		}
		tv_dingwei = viewId(R.id.tv_dingwei);
		mMapView = (TextureMapView) findViewById(R.id.bmapView);
		btn_dinwei = viewId(R.id.btn_dinwei);
		// 不显示放大缩小的键
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
        // The listener is set to this activity so reverse-geocode answers reach
        // onGetReverseGeoCodeResult.
        mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		LocationFaceUtil instance = LocationFaceUtil.getInstance();
		instance.init(this, new LocationFace() {

			@Override
			public void locationResult(BDLocation location) {
				bdLocation = location;
				// Only recenters before the user has moved the map, so a later fix does not undo a
				// manual choice.
				if("1".equals(jiazai)){
					addMarker();
				}
				StringBuffer sb2 = new StringBuffer();
                sb2.append(bdLocation.getCity()+bdLocation.getDistrict()+bdLocation.getStreet()+bdLocation.getStreetNumber());
	            StringBuffer sb = new StringBuffer();
                sb.append(bdLocation.getDistrict()+bdLocation.getStreet()+bdLocation.getStreetNumber());
				// Label rule: if the fix's first POI equals address, show it; otherwise show the
				// fix's POI while jiazai is "1" and address after that. Example: after dragging to
				// POI X, a fix near POI Y still shows X.
				if(bdLocation!=null && bdLocation.getPoiList().size()>0){
					if(address.equals(bdLocation.getPoiList().get(0).getName())){
						tv_dingwei.setText("当前位置: "+bdLocation.getPoiList().get(0).getName());
					}else{
						if("1".equals(jiazai)){
							tv_dingwei.setText("当前位置: "+bdLocation.getPoiList().get(0).getName());
						}else{
							tv_dingwei.setText("当前位置: "+address);
						}
						
					}
				}
			}
		});
		
		// Must run after getMap above, because completeLis registers listeners on baiduMap.
		completeLis();
	}
	
	
	/**
	 * Centers the map on the latest location fix at zoom 16, clears overlays and copies the fix's
	 * coordinates into mLatitude and mLongitude. It returns with nothing changed while no fix has
	 * arrived yet.
	 */
	private void addMarker() {
		if (null == bdLocation || mMapView == null || null == baiduMap) {
			return;
		}
		
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setTrafficEnabled(false);
        MapStatus mMapStatus = new MapStatus.Builder().zoom(16.0F).build();
		// 确定地图的状态(中心点,缩放比例等)
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
        
        mLatitude = bdLocation.getLatitude();
		mLongitude = bdLocation.getLongitude();
		// 定义Maker坐标点
		LatLng point = new LatLng(mLatitude, mLongitude);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
		// 构建MarkerOption（未添加到地图上）
		new MarkerOptions().position(point).icon(bitmap).draggable(true);
		baiduMap.clear();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		baiduMap.animateMapStatus(u);
	
	}
	@Override
	public void regUIEvent() {
			// Recenters on the latest fix, which also resets the returned coordinates to it.
			btn_dinwei .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				addMarker();
			}
		});
			rl_adress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					 // Opens the nearby picker (request 111) only when the caller supplied a
					 // non-empty city. Otherwise the click does nothing.
					 if(!"".equals(getIntent().getStringExtra("city")) && getIntent().getStringExtra("city")!=null){
						Intent intent = new Intent(ConsigneeActivity.this, NearbyActivity.class);
						intent.putExtra("city", getIntent().getStringExtra("city"));
						intent.putExtra("join", "1");
						startActivityForResult(intent, 111);
					 }
				}
			});
			//查看常用地址
			tv_changyong.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Saved-address picker. Its result (request 222) fills the address, the door
					// number and the coordinates.
					Intent intent = new Intent(ConsigneeActivity.this, AddressActivity.class);
					startActivityForResult(intent, 222);
				}
			});
			//完成
			
			tv_enter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Checks run in order: door number, then name, then phone. A name or phone
					// counts as missing only when its text is empty and its hint is still the
					// new-entry prompt. For existing entries the hint holds the old value and is
					// accepted.
					if(!"".equals(ed_louceng.getText().toString()) && ed_louceng!=null){
						if(ed_name==null && "".equals(ed_name.getText().toString()) && "".equals(getIntent().getStringExtra("name"))){
							toastShort("收货人姓名不能为空!");
						}else if("请输入收货人名字".equals(ed_name.getHint().toString()) && "".equals(ed_name.getText().toString())){
							toastShort("收货人姓名不能为空!");
						}else if(ed_phone==null && "".equals(ed_phone.getText().toString()) && "".equals(getIntent().getStringExtra("phone"))){
							toastShort("收货人手机号不能为空!");
						}else if("请输入收货人电话".equals(ed_phone.getHint().toString()) && "".equals(ed_phone.getText().toString())){
							toastShort("收货人手机号不能为空!");
						}else{
							Intent intent = new Intent();
							intent.putExtra("address", tv_shou_address.getText().toString().trim());
							//收货层
							intent.putExtra("ceng", ed_louceng.getText().toString().trim());
									// Empty text falls back to the hint. For an edited entry, an
									// untouched name field returns the caller's original name.
									if("".equals(ed_name.getText().toString().trim())){
										intent.putExtra("name", ed_name.getHint().toString().trim());
									}else{
										intent.putExtra("name", ed_name.getText().toString().trim());
									}
									if("".equals(ed_phone.getText().toString().trim())){
										intent.putExtra("phone", ed_phone.getHint().toString().trim());
									}else{
										intent.putExtra("phone", ed_phone.getText().toString().trim());
									}
									// The coordinates are sent as strings built by concatenation,
									// e.g. 30.5 becomes "30.5". Callers must parse them back.
									intent.putExtra("lat", mLatitude+"");
        							intent.putExtra("lng", mLongitude+"");
									setResult(RESULT_OK,intent);  
									finish(); 
						}
					}else{
						toastShort("门牌号不能为空!");
					}
				}
			});
			//打开手机通讯录
			img_tonxun.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Without READ_CONTACTS, asks for four permissions with request
								// code 2 and does not open the picker. The user has to tap again
								// after granting.
								if (ContextCompat.checkSelfPermission(ConsigneeActivity.this,Manifest.permission.READ_CONTACTS) 
										!= PackageManager.PERMISSION_GRANTED) {
									// 申请读取通讯录等权限
									ActivityCompat.requestPermissions(ConsigneeActivity.this,
											new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
											        Manifest.permission.WRITE_EXTERNAL_STORAGE,
											        Manifest.permission.READ_CONTACTS,
											        Manifest.permission.ACCESS_FINE_LOCATION},
											2);
								}else{
									// Contact picker with request code 0. onActivityResult writes
									// the picked number into the phone field.
									Uri uri = ContactsContract.Contacts.CONTENT_URI;
					                Intent intent = new Intent(Intent.ACTION_PICK, uri);
					                startActivityForResult(intent, 0);
								}
							}
						});
			
	}
	
	
	/**
	 * Wires the map listeners. This needs baiduMap to be set already.
	 */
	public void completeLis() {
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
			}
		});
		
		
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Runs after each pan or zoom ends. It starts an asynchronous reverse geocode of
				// the new center; the answer arrives in onGetReverseGeoCodeResult.
				LatLng latlng = baiduMap.getMapStatus().target;
				if ( null != latlng || !"".equals(latlng)) {
					// Any finished movement sets "2", which stops later location fixes from
					// recentering the map.
					jiazai = "2";
				}
				System.err.println("*****************lat = "+latlng.latitude);
				System.err.println("*****************lng = "+latlng.longitude);
				LatLng mLatLng = new LatLng(latlng.latitude, latlng.longitude);
				ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption.location(mLatLng);
				mSearch.reverseGeoCode(mReverseGeoCodeOption);
				mSearch.setOnGetGeoCodeResultListener(ConsigneeActivity.this);
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				// Updates the coordinates continuously during a drag. Confirm therefore returns
				// the current center even before the geocode answer updates the address text.
				LatLng latlng = baiduMap.getMapStatus().target;
                mLatitude = latlng.latitude;
    		    mLongitude = latlng.longitude;
			}
		});
	}
	
	

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure, shows a toast and leaves the address labels as they were, while the
		// coordinates already follow the map center.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(ConsigneeActivity.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
            return;
        }else{
        	StringBuffer sb = new StringBuffer();
        	sb.append(result.getAddressDetail().district+result.getAddressDetail().street+result.getAddressDetail().streetNumber);
        	StringBuffer sb2 = new StringBuffer();
        	sb2.append(result.getAddressDetail().city+result.getAddressDetail().district+result.getAddressDetail().street+result.getAddressDetail().streetNumber);
        	// Only the first POI is used. If the answer has no POIs, the labels keep their old
        	// text.
        	if(result!=null && result.getPoiList()!=null && result.getPoiList().size()>0){
        		tv_dingwei .setText("当前位置: "+result.getPoiList().get(0).name);
        		tv_shou_address.setText(result.getPoiList().get(0).name);
        		address = result.getPoiList().get(0).name;
        	}
        }
		
	}
	
	// 获取列表中联系人的ID，然后根据ID查询该联系人的姓名和电话号码
		private String[] getPhoneContacts(Uri uri) {
	        // Index 0 holds the display name and index 1 holds the first phone number found for
	        // that contact, or null when it has none. Returns null when the contact query yields no
	        // cursor.
	        String[] contact = new String[2];
	        // 得到ContentResolver对象
	        ContentResolver cr = getContentResolver();
	        // 取得电话本中开始一项的光标
	        Cursor cursor = cr.query(uri, null, null, null, null);
	        if (cursor != null) {
	            // Reads the display name and _ID from the first row of the picked contact. It then
	            // queries the phone table filtered by that contact ID and takes the first number.
	            cursor.moveToFirst();
	            // 取得联系人姓名
	            int nameFieldColumnIndex = cursor .getColumnIndex(PhoneLookup.DISPLAY_NAME);
	            contact[0] = cursor.getString(nameFieldColumnIndex);
	            // 取得电话号码
	            String contactId = cursor.getString(cursor
	                    .getColumnIndex(ContactsContract.Contacts._ID));
	            Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
	                            + "=" + contactId, null, null);
	            if (phone != null && phone.moveToFirst()) {
	                contact[1] = phone.getString(phone.getColumnIndex(Phone.NUMBER));
	            }
	            phone.close();
	            cursor.close();
	        } else {
	            return null;
	        }
	        return contact;
	    }
	
	@Override
	protected void onResume() 
   {
       super.onResume();
       // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onResume()
       mMapView.onResume();
       // Forwards the lifecycle to the map view and sets up a fresh GeoCoder wired to this
       // activity.
       mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
    }
	
	@Override
	protected void onPause() 
    {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        // Also replaces mSearch with a new GeoCoder that reports to this activity.
        mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
    }
	
	@Override
	protected void onDestroy() 
    {
        super.onDestroy();
    	// The map view must get the destroy call along with the activity.
    	mMapView.onDestroy();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The contact picker's result fills only the phone field (index 1). The picked name is
            // not used.
            case 0:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] contacts = getPhoneContacts(uri);
                    ed_phone.setText(contacts[1]);
                }
                break;
        }
        // Request codes: 0 is the contact picker, 111 is NearbyActivity and 222 is
        // AddressActivity. Results 111 and 222 are handled only on RESULT_OK.
        if(requestCode==111 && resultCode== RESULT_OK){
  	    	  String name = data.getStringExtra("name");
  	    	  tv_shou_address.setText(name);
  	    	  // The nearby picker returns the coordinates as strings, and they are parsed before
  	    	  // addMarker2 moves the map there.
  	    	  mLatitude =  Double.parseDouble(data.getStringExtra("lat"));
  	          mLongitude = Double.parseDouble(data.getStringExtra("lng"));
  	          addMarker2();
  	      }else if(requestCode==222 && resultCode== RESULT_OK){
  	    	  StringBuffer sb = new StringBuffer();
  	    	  String lat = data.getStringExtra("lat");
  	    	  String lng = data.getStringExtra("lng");
  	    	  mLatitude =  Double.parseDouble(lat);
					mLongitude = Double.parseDouble(lng);
					
					tv_shou_address.setText(data.getStringExtra("address"));
					// A saved address's detailed_address goes into the door-number field, so
					// confirm will accept it without typing.
					ed_louceng.setText(data.getStringExtra("detailed_address"));
					addMarker2();
  	      }
    }
   /**
    * Shows the location layer at mLatitude/mLongitude with direction 100 and animates the map
    * there. It returns early while no location fix has arrived, even though it uses only the
    * stored coordinates.
    */
   private void addMarker2() {
	   if(null==bdLocation||mMapView==null){
			return;
		}
		// 开启定位图层
	   baiduMap.setMyLocationEnabled(true);
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.direction(100.0F).latitude(mLatitude)
				.longitude(mLongitude).build();
		// 设置定位数据
		baiduMap.setMyLocationData(locData);
		
		// 定义Maker坐标点
		LatLng point = new LatLng(mLatitude, mLongitude);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		baiduMap.animateMapStatus(u);
	}
}
