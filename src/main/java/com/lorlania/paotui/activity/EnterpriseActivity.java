/*
 * Collects an enterprise registration form and posts it to the Member/enterprise endpoint. The
 * form holds text fields, a three-level region picker, a detailed address from NewAddressActivity,
 * a phone number with an SMS code, and four images. initUI binds the views and starts loading
 * region data; the handler fills the picker when message 200 arrives. When the stored state is "1"
 * or "2", the form is filled from preferences and locked. regUIEvent launches sub-activities, each
 * under its own request code, and onActivityResult sends each result to its field pair. The submit
 * button checks fields in a fixed order before enterprise() builds the request.
 */
package com.lorlania.paotui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.ImageAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.ActivitySelectPhoto;
import com.lorlania.paotui.until.CountDownTimerUtils;
import com.lorlania.paotui.until.ImageUtil;
import com.lorlania.paotui.until.PreferenceUtil;
import com.lorlania.paotui.view.CityModel;
import com.lorlania.paotui.view.OptionsPickerView;
import com.lorlania.paotui.view.RegionDAO;
import com.shz.photosel.util.PictureUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EnterpriseActivity extends MyBaseActivity {

	private RelativeLayout rl_name;
	private LinearLayout ll_address ,ll_xianxi;
	private TextView tv_lei ,tv_address ,tv_xianxi,tv_verification;
	private EditText tv_bianhao ,ed_phone,ed_address_enterprise,ed_name,ed_shenfenzhen,ed_yanzhen;
	private ImageView img_zhen ,img_fan ,img_zhizhao ,img_dianpu;
	private Button btn_denglu;
	private RelativeLayout ll_yanzhen;
	private OptionsPickerView pvOptions;
    private RegionDAO regionDAO;// 调用提取数据工具类。
    /**
     * One list per image slot: dataList for zhen, dataList2 for fan, dataList3 for zhizhao,
     * dataList4 for dianpu. Each list is passed to ActivitySelectPhoto as the "dataList" extra and
     * refilled from its result. After a gallery pick it holds the chosen paths followed by a
     * "camera_default" entry.
     */
    private ArrayList<String> dataList = new ArrayList<>();
	private ArrayList<String> dataList2 = new ArrayList<>();
	private ArrayList<String> dataList3 = new ArrayList<>();
	private ArrayList<String> dataList4 = new ArrayList<>();
	/**
	 * Request code for the zhen slot. The other slots use 222, 333 and 444, and these must stay
	 * distinct from 66, 111, 300 and 999, because onActivityResult routes only by code.
	 */
	private static final int GET_PHOTO_CODE = 100;
	private ImageAdapter mImageAdapter;
	/**
	 * Passed as "maxSel", so the picker is asked for at most one image per slot.
	 */
	private int MAX=1;
	/**
	 * Created when the activity is constructed, so it runs on the main thread and may touch
	 * pvOptions. initCityData hands it to RegionDAO.initData.
	 */
	private Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Only what == 200 fills the picker. Every other message is ignored.
    		switch (msg.what) {
    		// 初始化城市数据
    		case 200:
    			// The picker shows these three lists. onOptionsSelect later indexes the same lists
    			// with the chosen positions, so the lists and picker columns must stay in step.
    			pvOptions.setPicker(regionDAO.getProvinceList(),
    					regionDAO.getCityList(),regionDAO.getDistrictList(), true);
    			pvOptions.setCyclic(false, false, false);// 不循环滚动
    			// Opens with the first entry of each column selected.
    			pvOptions.setSelectOptions(0, 0, 0);
    			pvOptions.setCancelable(true);
    			break;
    		default:
    			break;
    		}
    	};
    };
    
	/**
	 * prov, city and dist come from the region picker. lat, lng, deail_address, send_floor and
	 * send_addressname come from result 999 and are sent back to NewAddressActivity on the next
	 * open. zhen, fan, zhizhao and dianpu stay empty until an image is chosen, and an empty value
	 * fails the submit check. After a camera shot they hold a non-empty marker; after a gallery
	 * pick they hold the file path.
	 */
	private String prov="",city="",dist="",zhen="",fan="",zhizhao="",dianpu="",lat="",lng="",deail_address="",send_floor="",send_addressname="";
	/**
	 * Decoded camera images for the four slots, in the same order as zhen, fan, zhizhao and
	 * dianpu. enterprise() uploads a bitmap when it is non-null and falls back to the path string
	 * when it is null.
	 */
	private Bitmap bitmap1,bitmap2,bitmap3,bitmap4;
	/**
	 * Output directory handed to PictureUtil.compressImage when a gallery image is compressed
	 * before upload.
	 */
	private String targetPath = Environment.getExternalStorageDirectory().getPath() +"/TakePhotoCaches/";
	@Override
	public int getLayout() {
		return R.layout.activity_enterprise;
	}

	@Override
	public void updateUI(Message msg) {

	}
	@Override
	public void initUI() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }
		setMyTitle("企业版");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		rl_name = (RelativeLayout) viewId(R.id.rl_name);
		tv_lei = (TextView) viewId(R.id.tv_lei);
		
		ll_address = (LinearLayout) viewId(R.id.ll_address);
		tv_address = (TextView) viewId(R.id.tv_address);
		
		ll_xianxi = (LinearLayout) viewId(R.id.ll_xianxi);
		tv_xianxi = (TextView) viewId(R.id.tv_xianxi);
		
		img_zhen = (ImageView) viewId(R.id.img_zhen);
		img_fan = (ImageView) viewId(R.id.img_fan);
		img_zhizhao = (ImageView) viewId(R.id.img_zhizhao);
		img_dianpu = (ImageView) viewId(R.id.img_dianpu);
		
		tv_verification = (TextView) viewId(R.id.tv_verification);
		ed_phone = (EditText) viewId(R.id.ed_phone);
		ed_address_enterprise = (EditText) viewId(R.id.ed_address_enterprise);
		
		tv_bianhao = (EditText) viewId(R.id.tv_bianhao);
		ed_name = (EditText) viewId(R.id.ed_name);
		ed_shenfenzhen = (EditText) viewId(R.id.ed_shenfenzhen);
		btn_denglu = (Button) viewId(R.id.btn_denglu);
		ed_yanzhen = (EditText) viewId(R.id.ed_yanzhen);
		ll_yanzhen = (RelativeLayout) viewId(R.id.ll_yanzhen);
		// Creates pvOptions. regUIEvent registers a listener on it, so it has to exist before that
		// call.
		initCityData();
		// Only states "1" and "2" reach init from here. For any other state the form starts empty
		// and editable by default, so init's "3" and fallback branches are not reached from this
		// call.
		if("1".equals(PreferenceUtil.getStringValue(EnterpriseActivity.this,"state")) || "2".equals(PreferenceUtil.getStringValue(EnterpriseActivity.this,"state"))){
			init();
		}
	}
	/**
	 * Copies saved registration values from preferences into the fields. It then loads the four
	 * stored images by URL and sets the button text and lock according to state. zhen, fan,
	 * zhizhao and dianpu are not set here.
	 */
	private void init() {
		ed_address_enterprise.setText(PreferenceUtil.getStringValue(EnterpriseActivity.this,"address_b"));
		tv_bianhao.setText(PreferenceUtil.getStringValue(EnterpriseActivity.this,"name"));
		tv_lei.setText(PreferenceUtil.getStringValue(EnterpriseActivity.this,"pinlei"));
		tv_address.setText(PreferenceUtil.getStringValue(EnterpriseActivity.this,"address"));
		tv_xianxi.setText(PreferenceUtil.getStringValue(EnterpriseActivity.this,"deaddress"));
		ed_phone.setText(PreferenceUtil.getStringValue(EnterpriseActivity.this,"phone"));
		ed_name.setText(PreferenceUtil.getStringValue(EnterpriseActivity.this,"realname"));
		ed_shenfenzhen.setText(PreferenceUtil.getStringValue(EnterpriseActivity.this,"identity"));
		// Measures without constraints so the image view reports a size even before layout. The
		// width and height of img_zhen are used for all four loads.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		img_zhen.measure(w, h);
		int height = img_zhen.getMeasuredHeight();
		int width = img_zhen.getMeasuredWidth();
		ImageUtil.loadImageByURL(PreferenceUtil.getStringValue(EnterpriseActivity.this,"zhengimg"),img_zhen,width,height, this);
		ImageUtil.loadImageByURL(PreferenceUtil.getStringValue(EnterpriseActivity.this,"fanimg"), img_fan,width,height,this);
		ImageUtil.loadImageByURL(PreferenceUtil.getStringValue(EnterpriseActivity.this,"license"), img_zhizhao,width,height,this);
		ImageUtil.loadImageByURL(PreferenceUtil.getStringValue(EnterpriseActivity.this,"logoimg"), img_dianpu,width,height,this);
		// State "1" or "2": set a status text on the button, hide the code row and lock the form.
		// State "3": button text becomes an edit label, the code row shows and the form is
		// unlocked. Any other value: code row shown and form unlocked.
		if ("1".equals(PreferenceUtil.getStringValue(EnterpriseActivity.this,"state"))) {
			btn_denglu.setText("审核中");
			ll_yanzhen.setVisibility(View.GONE);
			Notclick();
		}else if("2".equals(PreferenceUtil.getStringValue(EnterpriseActivity.this,"state"))){
			btn_denglu.setText("审核通过");
			ll_yanzhen.setVisibility(View.GONE);
			Notclick();
		}else if("3".equals(PreferenceUtil.getStringValue(EnterpriseActivity.this,"state"))){
			btn_denglu.setText("修改");
			ll_yanzhen.setVisibility(View.VISIBLE);
			Canclick();
		}else {
			ll_yanzhen.setVisibility(View.VISIBLE);
			Canclick();
		}
	}
	/**
	 * Enables the inputs and image slots that Notclick disables. ed_address_enterprise, ed_yanzhen
	 * and tv_verification are not changed by either method.
	 */
	private void Canclick() {
		tv_bianhao.setEnabled(true);
		rl_name.setEnabled(true);
		ll_address.setEnabled(true);
		ll_xianxi.setEnabled(true);
		ed_phone.setEnabled(true);
		ed_name.setEnabled(true);
		ed_shenfenzhen.setEnabled(true);
		img_zhen.setEnabled(true);
		img_fan.setEnabled(true);
		img_zhizhao.setEnabled(true);
		img_dianpu.setEnabled(true);
		btn_denglu.setEnabled(true);
	}

	/**
	 * Disabling btn_denglu is what blocks a resubmission while the form is under review or
	 * approved.
	 */
	private void Notclick() {
		tv_bianhao.setEnabled(false);
		rl_name.setEnabled(false);
		ll_address.setEnabled(false);
		ll_xianxi.setEnabled(false);
		ed_phone.setEnabled(false);
		ed_name.setEnabled(false);
		ed_shenfenzhen.setEnabled(false);
		img_zhen.setEnabled(false);
		img_fan.setEnabled(false);
		img_zhizhao.setEnabled(false);
		img_dianpu.setEnabled(false);
		btn_denglu.setEnabled(false);
	}
	private void initCityData(){
		regionDAO = new RegionDAO();
		regionDAO.initData(context, handler);
		pvOptions = new OptionsPickerView<CityModel>(this);
	}
	@Override
	public void regUIEvent() {
		// Opens BusinessActivity with the current category as "isok". The result comes back under
		// 111 with result code 273 and carries the new category in "type".
		rl_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(EnterpriseActivity.this ,BusinessActivity.class);
				i.putExtra("isok",tv_lei.getText().toString());
				startActivityForResult(i, 111);
			}
		});
		ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	pvOptions.show();
            }
        });
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                 prov = regionDAO.getProvinceList().get(options1).getArea_name();
                 city = regionDAO.getCityList().get(options1).get(option2).getArea_name();
                 dist = regionDAO.getDistrictList().get(options1).get(option2).get(options3).getArea_name();
                String tx = regionDAO.getProvinceList().get(options1).getArea_name()
                        + " " + regionDAO.getCityList().get(options1).get(option2).getArea_name()
                        + " " + regionDAO.getDistrictList().get(options1).get(option2).get(options3).getArea_name();
                tv_address.setText(tx);
            }
        });
		
		// Reopens NewAddressActivity with the values from its last result so earlier input is
		// kept. phone and name are sent empty, type is "1", and the result returns under 999.
		ll_xianxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(EnterpriseActivity.this , NewAddressActivity.class);
				i.putExtra("address", send_addressname);
				i.putExtra("phone", "");
				i.putExtra("name", "");
				i.putExtra("lngs", lng);
				i.putExtra("lats", lat);
				i.putExtra("city", city);
				i.putExtra("type", "1");
				i.putExtra("send_floor",send_floor );
				i.putExtra("addressname",deail_address);
				i.putExtra("titles","地址");
				startActivityForResult(i, 999);
			}
		});
		// The slot's list is cleared before it is passed, so the picker opens with no prior
		// selection. The other three image listeners follow the same pattern.
		img_zhen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataList!=null) {
					dataList.clear();
				}
				getPhotoIntent();
			}
		});

		img_fan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataList2!=null) {
					dataList2.clear();
				}
				getPhotoIntent2();
			}
		});
		img_zhizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataList3!=null) {
					dataList3.clear();
				}
				getPhotoIntent3();
			}
		});
		img_dianpu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataList4!=null) {
					dataList4.clear();
				}
				getPhotoIntent4();
			}
		});
		// Only checks that the phone field is non-empty; its format is not checked before the code
		// is requested.
		tv_verification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"".equals(ed_phone.getText().toString()) && ed_phone.getText().toString() != null){
					verification();
				}else {
					toastShort("请输入正确手机号码");
				}
			}
		});
		// Checks fields in a fixed order and shows the message for the first empty one; nothing is
		// sent until every check passes. Image slots are tested through their string fields, so a
		// camera marker counts as present.
		btn_denglu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"".equals(tv_bianhao.getText().toString()) && tv_bianhao.getText().toString() != null){
					if(!"".equals(tv_lei.getText().toString()) && tv_lei.getText().toString() != null){
						if(!"".equals(tv_address.getText().toString()) && tv_address.getText().toString() != null){
							if(!"".equals(tv_xianxi.getText().toString()) && tv_xianxi.getText().toString() != null){
								if(!"".equals(ed_phone.getText().toString()) && ed_phone.getText().toString() != null){
									if(!"".equals(ed_yanzhen.getText().toString()) && ed_yanzhen.getText().toString() != null){
										if(!"".equals(ed_name.getText().toString()) && ed_name.getText().toString() != null){
											if(!"".equals(ed_shenfenzhen.getText().toString()) && ed_shenfenzhen.getText().toString() != null){
												if(!"".equals(zhen) && zhen != null){
													if(!"".equals(fan) && fan != null){
														if(!"".equals(zhizhao) && zhizhao != null){
															if(!"".equals(dianpu) && dianpu != null){
																enterprise();
															}else {
																toastShort("请上传店铺门头");
															}
														}else {
															toastShort("请上传营业执照");
														}
													}else {
														toastShort("请上传身份证反面");
													}
												}else {
													toastShort("请上传身份证正面");
												}
											}else {
												toastShort("请输入身份证号");
											}
										}else {
											toastShort("请输入姓名");
										}
									}else {
										toastShort("请输入验证码");
									}
								}else {
									toastShort("请输入手机号码");
								}
							}else {
								toastShort("请输入详细地址");
							}
						}else {
							toastShort("请选择地址");
						}
					}else {
						toastShort("请选择经营品类");
					}
				}else {
					toastShort("请填写公司名称");
				}
			}
		});
	}
	/**
	 * Each branch is selected only by requestCode, and most also require resultCode. Branches 66
	 * and 300 maintain dataList with a trailing "camera_default" entry; the remaining branches
	 * update single fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) data.getSerializableExtra("outputList");
			if (tDataList != null) {
				dataList.clear();
				dataList.addAll(tDataList);
				mImageAdapter.notifyDataSetChanged();
				// Example: 20 returned paths give size 20, so the marker is added and the size
				// becomes 21. With 21 paths no marker is added.
				if (dataList.size() <= 20) {
					dataList.add("camera_default");
				}
			}
		} else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
			boolean deleted = data.getBooleanExtra("del", false);
			if (deleted) {
				dataList.remove(data.getStringExtra("path"));
				if (!"".equals(data.getStringExtra("id"))) {

				}
				// The marker is removed first and then re-added only while fewer than 20 entries
				// remain, so at most one marker stays at the end.
				if (dataList.contains("camera_default")) {
					dataList.remove("camera_default");
				}
				if (dataList.size() < 20) {
					dataList.add("camera_default");
				}
				mImageAdapter.notifyDataSetChanged();
			}
		}
	    // BusinessActivity reports success with result code 273 rather than RESULT_OK, so this
	    // branch tests for 273.
	    if (requestCode == 111 && resultCode == 273) {
			tv_lei.setText(data.getStringExtra("type"));
		}
		// lat and lng are read with get() and joined to "", so any extra type becomes text: a
		// double 30.5 becomes "30.5", and a missing extra becomes "null".
		if (requestCode == 999 && resultCode == RESULT_OK) {
			Log.e("企业版经纬度：", data.getExtras().get("lat")+"/"+data.getExtras().get("lng"));
			tv_xianxi.setText(data.getStringExtra("address"));
			lat = data.getExtras().get("lat")+"";
			lng = data.getExtras().get("lng")+"";
			deail_address =  data.getStringExtra("addressname");//详细地址字段
			send_floor = data.getStringExtra("ceng");//门牌号字段
			send_addressname  = data.getStringExtra("address");//小区地址字段
        }
		// GET_PHOTO_CODE is the front ID slot. A non-empty cameraFile means a camera shot.
		// Otherwise the first entry of the returned dataList is the chosen file.
		if (requestCode == GET_PHOTO_CODE && resultCode == RESULT_OK) {
			if (data.getStringExtra("cameraFile")!= null && !"".equals(data.getStringExtra("cameraFile"))) {
				BitmapFactory.Options options=new BitmapFactory.Options();
				// Decodes at half width and half height. For example, a 4000x3000 photo becomes
				// 2000x1500, which needs a quarter of the memory.
				options.inSampleSize = 2;
				bitmap1 = BitmapFactory.decodeFile(data.getStringExtra("cameraFile"),options);
				img_zhen.setImageBitmap(bitmap1);
				// Any non-empty value passes the submit check; the image itself is carried by
				// bitmap1.
				zhen = "xx";
			}else {
				ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
				if (tDataList != null) {
					if (tDataList.size()>0) {
						if (dataList!=null) {
							dataList.clear();
						}
						for (int i = 0; i < tDataList.size(); i++) {
							// Removes the picker's "camera_default" entries so that the first
							// remaining entry is a real file path.
							if (tDataList.get(i).contains("camera_default")) {
								tDataList.remove(i);
							}
						}
						dataList.addAll(tDataList);
						// Restores the usual list shape of paths followed by the marker.
						dataList.add("camera_default");
						zhen = tDataList.get(0);
						// Clears any earlier camera bitmap so enterprise() uploads the file at
						// zhen instead.
						bitmap1 = null;
						int w = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						img_zhen.measure(w, h);
						int height = img_zhen.getMeasuredHeight();
						int width = img_zhen.getMeasuredWidth();
						ImageUtil.loadImageByFile(zhen, img_zhen,width ,height,this);
					}
				}
			}
		}
		// Same handling as the GET_PHOTO_CODE branch, for fan, bitmap2, dataList2 and img_fan.
		if (requestCode == 222 && resultCode == RESULT_OK) {
			if (data.getStringExtra("cameraFile") != null && !"".equals(data.getStringExtra("cameraFile"))) {
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inSampleSize = 2;
				bitmap2 = BitmapFactory.decodeFile(data.getStringExtra("cameraFile"),options);
				img_fan.setImageBitmap(bitmap2);
				fan = "xx";
			}else {
				ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
				if (tDataList != null) {
					if (tDataList.size()>0) {
						if (dataList2!=null) {
							dataList2.clear();
						}
						for (int i = 0; i < tDataList.size(); i++) {
							if (tDataList.get(i).contains("camera_default")) {
								tDataList.remove(i);
							}
						}
						dataList2.addAll(tDataList);
						dataList2.add("camera_default");
						fan = tDataList.get(0);
						bitmap2 = null;
						int w = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						img_fan.measure(w, h);
						int height = img_fan.getMeasuredHeight();
						int width = img_fan.getMeasuredWidth();
						ImageUtil.loadImageByFile(fan, img_fan,width,height, this);
					}
				}
			}
		}
		// Same handling for zhizhao, bitmap3, dataList3 and img_zhizhao. The marker here is "x";
		// only non-emptiness is checked.
		if (requestCode == 333 && resultCode == RESULT_OK) {
			if (data.getStringExtra("cameraFile") != null && !"".equals(data.getStringExtra("cameraFile"))) {
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inSampleSize = 2;
				bitmap3 = BitmapFactory.decodeFile(data.getStringExtra("cameraFile"),options);
				img_zhizhao.setImageBitmap(bitmap3);
				zhizhao = "x";
			}else {
				ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
				if (tDataList != null) {
					if (tDataList.size()>0) {
						if (dataList3!=null) {
							dataList3.clear();
						}
						for (int i = 0; i < tDataList.size(); i++) {
							if (tDataList.get(i).contains("camera_default")) {
								tDataList.remove(i);
							}
						}
						dataList3.addAll(tDataList);
						dataList3.add("camera_default");
						zhizhao = tDataList.get(0);
						bitmap3 = null;
						int w = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						img_zhizhao.measure(w, h);
						int height = img_zhizhao.getMeasuredHeight();
						int width = img_zhizhao.getMeasuredWidth();
						ImageUtil.loadImageByFile(zhizhao, img_zhizhao,width,height, this);
					}
				}
			}
		}
		// Same handling for dianpu, bitmap4, dataList4 and img_dianpu.
		if (requestCode == 444 && resultCode == RESULT_OK) {
			if (data.getStringExtra("cameraFile") != null && !"".equals(data.getStringExtra("cameraFile"))) {
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inSampleSize = 2;
				bitmap4 = BitmapFactory.decodeFile(data.getStringExtra("cameraFile"),options);
				img_dianpu.setImageBitmap(bitmap4);
				dianpu = "xx";
			}else {
				ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
				if (tDataList != null) {
					if (tDataList.size()>0) {
						if (dataList4!=null) {
							dataList4.clear();
						}
						for (int i = 0; i < tDataList.size(); i++) {
							if (tDataList.get(i).contains("camera_default")) {
								tDataList.remove(i);
							}
						}
						dataList4.addAll(tDataList);
						dataList4.add("camera_default");
						dianpu = tDataList.get(0);
						bitmap4 = null;
						int w = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						img_dianpu.measure(w, h);
						int height = img_dianpu.getMeasuredHeight();
						int width = img_dianpu.getMeasuredWidth();
						ImageUtil.loadImageByFile(dianpu, img_dianpu,width,height, this);
					}
				}
			}
		}
	}
	/**
	 * The result returns to the GET_PHOTO_CODE branch. The next three methods differ only in the
	 * list they pass and the request code (222, 333, 444).
	 */
	private void getPhotoIntent() {
		Intent intent = new Intent(this, ActivitySelectPhoto.class);
		intent.putExtra("dataList",dataList);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, GET_PHOTO_CODE);
	}
	private void getPhotoIntent2() {
		Intent intent = new Intent(this, ActivitySelectPhoto.class);
		intent.putExtra("dataList",dataList2);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, 222);
	}
	private void getPhotoIntent3() {
		Intent intent = new Intent(this, ActivitySelectPhoto.class);
		intent.putExtra("dataList",dataList3);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, 333);
	}
	private void getPhotoIntent4() {
		Intent intent = new Intent(this, ActivitySelectPhoto.class);
		intent.putExtra("dataList",dataList4);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, 444);
	}

	/**
	 * Posts the phone number with type "2" to Common/sendCode while a progress dialog shows. On
	 * code "1" it starts a countdown on tv_verification of 60000 ms that ticks every 1000 ms, that
	 * is 60 one-second steps. Any other code shows the server's msg, and a null response shows
	 * nothing.
	 */
	private void verification() {
		final String url = AppContext.Interface + "Common/sendCode";
		HashMap<String,String> map = new HashMap<>();
		map.put("phone",ed_phone.getText().toString());
		map.put("type","2");
		Log.i("dbg", "发送验证码++: "+map);
		AppContext.LogInfo("map", map + "");
		aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("发送验证码", object + "");
				Log.i("dbg", "发送验证码js++: "+object);
				if (object != null) {
					String code = object.optString("code");
					if ("1".equals(code)) {
						toastShort("发送成功!");
						//发送验证
						CountDownTimerUtils countDownTimerUtils =new CountDownTimerUtils(tv_verification,60000,1000);
						countDownTimerUtils.start();
					}else {
						toastShort(object.optString("msg"));
					}
				}
			}
		});
	}
	/**
	 * Builds one map of text fields, the stored token, the coordinates and four File values, then
	 * posts it to Member/enterprise. The four image values are added in order zhengimg, fanimg,
	 * license, logoimg.
	 */
	private void enterprise() {
		final String url = AppContext.Interface + "Member/enterprise";
		HashMap<String,Object> map = new HashMap<>();
		map.put("token",PreferenceUtil.getStringValue(EnterpriseActivity.this, "token"));
		map.put("name",tv_bianhao.getText().toString());
		map.put("address",tv_address.getText().toString());
		map.put("phone",ed_phone.getText().toString());
		map.put("code",ed_yanzhen.getText().toString());
		map.put("lon",lng);
		map.put("lat",lat);
		map.put("pinlei",tv_lei.getText().toString().trim());
		map.put("deaddress",tv_xianxi.getText().toString());
		map.put("identity",ed_shenfenzhen.getText().toString());
		map.put("address_b",ed_address_enterprise.getText().toString());
		map.put("realname",ed_name.getText().toString());
		try {
			// A null bitmap means the slot came from the gallery, so the file at the path is
			// compressed through PictureUtil into targetPath with 60 passed. Otherwise the camera
			// bitmap goes through compressImage. If a FileNotFoundException occurs, the images
			// after the failing one are not added, and the request is still sent.
			if (bitmap1==null) {
				map.put("zhengimg",new File(PictureUtil.compressImage(context, new File(zhen), targetPath, 60, false)));
			}else {
				map.put("zhengimg",compressImage(bitmap1));
			}
			if (bitmap2==null) {
				map.put("fanimg",new File(PictureUtil.compressImage(context, new File(fan), targetPath, 60, false)));
			}else {
				map.put("fanimg",compressImage(bitmap2));
			}
			if (bitmap3==null) {
				map.put("license",new File(PictureUtil.compressImage(context, new File(zhizhao), targetPath, 60, false)));
			}else {
				map.put("license",compressImage(bitmap3));
			}
			if (bitmap4==null) {
				map.put("logoimg",new File(PictureUtil.compressImage(context, new File(dianpu), targetPath, 60, false)));
			}else {
				map.put("logoimg",compressImage(bitmap4));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// type is "2" only for the four listed categories and "1" for every other category.
		// Trimming makes a value such as "便利店 " still match.
		if ("食品小吃".equals(tv_lei.getText().toString().trim()) || "便利店".equals(tv_lei.getText().toString().trim())
				|| "饮料".equals(tv_lei.getText().toString().trim()) || "水果生鲜".equals(tv_lei.getText().toString().trim())) {
			map.put("type","2");
		}else {
			map.put("type","1");
		}
		// 日志中不输出令牌和验证码
		HashMap<String,Object> logMap = new HashMap<>(map);
		logMap.remove("token");
		logMap.remove("code");
		Log.i("dbg", "修改成为企业++: "+logMap);
		AppContext.LogInfo("map", logMap + "");
		aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("修改成为企业", object + "");
				Log.i("dbg", "修改成为企业js++: "+object);
				if (object != null) {
					String code = object.optString("code");
					// Only code "1" counts as success. Any other code shows msg, and a null
					// response does nothing.
					if ("1".equals(code)) {
						toastShort(object.optString("msg"));
						// When started with first="1", the activity reports RESULT_OK to its
						// caller. Otherwise it finishes with the default result.
						if("1".equals(getIntent().getStringExtra("first"))){
							Intent returnIntent = new Intent();
							setResult(RESULT_OK, returnIntent);
							finish();
						}else{
							finish();
						}
					}else {
						toastShort(object.optString("msg"));
					}
				}
			}
		});
	}

}
