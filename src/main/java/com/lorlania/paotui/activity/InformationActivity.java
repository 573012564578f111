/*
 * Shows and edits the user's profile: avatar, nickname, sex and birthday. The avatar path checks
 * camera permission, opens ActivitySelectPhoto allowing one pick, and onActivityResult sends
 * either a camera file's decoded bitmap or the chosen gallery path to photo(), which uploads it
 * and reloads the profile on success. Nickname and sex are edited in their own screens under
 * request codes 111 and 222, and only the returned values are shown here. The birthday can be set
 * once, through BirthdayDilog then the date picker, and is saved by editUserInfo, which empties
 * the field again on failure. getUserInfo fills the avatar and birthday from the server.
 */
package com.lorlania.paotui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.ActivitySelectPhoto;
import com.lorlania.paotui.dialog.BirthdayDilog;
import com.lorlania.paotui.until.ImageUtil;
import com.lorlania.paotui.until.PreferenceUtil;
import com.lorlania.paotui.view.TimePickerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InformationActivity extends MyBaseActivity {
	private RelativeLayout rl_touxiang,rl_name,rl_sex,rl_birthday;
	/**
	 * Request code for the photo picker, matched in onActivityResult.
	 */
	private static final int GET_PHOTO_CODE = 100;
	private CircleImageView img_head;
	private TextView tv_nick,tv_birthday,tv_sex;
	private String img;
	private String nick;
	private String sex;
	private String photo;
	private Bitmap bitmap;
	/**
	 * Passed to the picker as maxSel, so one picture at most.
	 */
	private int MAX = 1;
	/**
	 * Shared with the picker and photo(): empty means the camera path and a bitmap upload; after a
	 * gallery pick it holds the chosen path plus a "camera_default" entry, which makes photo()
	 * upload a File.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private TimePickerView pvTime;
	private BirthdayDilog mBirthdayDilog;
	/**
	 * Date text in yyyy-MM-dd form, filled by the server reply or by the date picker.
	 */
	private String birthday="";
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public int getLayout() {
		return R.layout.activity_information;
	}

	@Override
	public void initUI() {
		setMyTitle("个人信息");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		rl_touxiang=(RelativeLayout) viewId(R.id.rl_touxiang);
		rl_name=(RelativeLayout) viewId(R.id.rl_name);
		rl_sex=(RelativeLayout) viewId(R.id.rl_sex);
		rl_birthday=(RelativeLayout) viewId(R.id.rl_birthday);
		img_head=(CircleImageView) viewId(R.id.img_head);
		tv_nick=(TextView) viewId(R.id.tv_nick);
		tv_birthday=(TextView) viewId(R.id.tv_birthday);
		tv_sex=(TextView) viewId(R.id.tv_sex);
		getUserInfo();
		//时间
		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		tv_nick.setText(getIntent().getStringExtra("name"));
		nick = getIntent().getStringExtra("name");
		sex=getIntent().getStringExtra("sex");
		tv_birthday.setText(birthday);
		// Sex code "1" maps to male, "2" to female, and any other value, null included, to the
		// undisclosed label.
		if ("1".equals(getIntent().getStringExtra("sex"))) {
			tv_sex.setText("男");
		}else if ("2".equals(getIntent().getStringExtra("sex"))) {
			tv_sex.setText("女");
		}else {
			tv_sex.setText("保密");
		}
		// The dialog's exitApp callback opens the date picker, so a birthday is only chosen after
		// passing through this dialog.
		mBirthdayDilog = new BirthdayDilog(this, new BirthdayDilog.ExitCallback() {
			@Override
			public void exitApp() {
				pvTime.show();
			}
		});
	}

	@Override
	public void regUIEvent() {
		rl_touxiang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dataList != null) {
					dataList.clear();
				}
				// Only the camera permission is checked; when it is missing, four permissions are
				// requested under code 2 and the picker is not opened on this tap.
				if (ContextCompat.checkSelfPermission(InformationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(InformationActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION},2);
				}else {
					getPhotoIntent();
				}
			}
		});
		rl_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(InformationActivity.this,NicknameActivity.class);
				intent.putExtra("nick", nick);
				startActivityForResult(intent, 111);
			}
		});
		rl_sex.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(InformationActivity.this,SexActivity.class);
				intent.putExtra("sex", sex);
				startActivityForResult(intent, 222);
			}
		});
		rl_birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The birthday is editable only while its text is empty; once shown, a toast
				// refuses any change.
				if (!"".equals(tv_birthday.getText().toString())&&tv_birthday.getText().toString() != null) {
					toastShort("生日已设置,不能修改");
				}else {
					mBirthdayDilog.show();
				}
			}
		});
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// A picked date such as 5 March 1990 becomes "1990-03-05", is shown, and is saved
				// straight away.
				birthday=getTime(date);
				tv_birthday.setText(getTime(date));
				editUserInfo();
			}
		});
	}
	public static String getTime(Date date) {
		// A new formatter per call, using the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared before any result is handled, so the camera branch reaches photo() with an empty
		// list and takes the bitmap path.
		if (dataList != null) {
			dataList.clear();
		}
		if (requestCode == GET_PHOTO_CODE && resultCode==RESULT_OK) {
			// A non-empty cameraFile extra means a photo was taken; the path is shown as a toast
			// and the file decoded into a bitmap.
			if (data.getStringExtra("cameraFile")!= null && !"".equals(data.getStringExtra("cameraFile"))) {
				toastShort(data.getStringExtra("cameraFile"));
				bitmap = BitmapFactory.decodeFile(data.getStringExtra("cameraFile"));
				photo(bitmap);
			}else {
				ArrayList<String> tDataList = (ArrayList<String>)data.getExtras().getSerializable("dataList");
				if (tDataList != null && tDataList.size() > 0) {
					// Walked from the end, so a removal skips no entry.
					for (int i = tDataList.size() - 1; i >= 0; i--) {
						if (tDataList.get(i).contains("camera_default") ) {
							tDataList.remove(i);
						}
					}
					// Only placeholders: no picture was chosen.
					if (tDataList.isEmpty()) {
						return;
					}
					// E.g. one chosen path leaves dataList with that path and "camera_default",
					// size 2, so photo() uploads the file at photo.
					dataList.addAll(tDataList);
					dataList.add("camera_default");
					// photo is the first real path left after placeholders were removed.
					photo = tDataList.get(0);
					photo(null);
				}
			}
		}
		// The nickname screen returns the new value under the name key.
		if (requestCode==111&&resultCode==RESULT_OK) {
			nick = data.getStringExtra("name");
			tv_nick.setText(data.getStringExtra("name"));
		}else if (requestCode==222&&resultCode==RESULT_OK) {
			sex=data.getStringExtra("sex");
			if ("1".equals(data.getStringExtra("sex"))) {
				tv_sex.setText("男");
			}else if ("2".equals(data.getStringExtra("sex"))) {
				tv_sex.setText("女");
			}else {
				tv_sex.setText("保密");
			}
		}
		
	}
	
	/**
	 * 启动图片选择器
	 */
	private void getPhotoIntent() {
		Intent intent = new Intent(InformationActivity.this, ActivitySelectPhoto.class);
		intent.putExtra("dataList", dataList);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, GET_PHOTO_CODE);
	}
	
	/**
	 * Sends only token and birthday, so other profile fields are left out of this request.
	 */
	private void editUserInfo() {
		String url=AppContext.Interface+"Member/editUserInfo";
		Map<String, String>map=new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("birthday", birthday);
		//日志中不输出token
		Map<String, String>logMap=new HashMap<String, String>(map);
		logMap.remove("token");
		Log.i("ljh","修改资料++: " +  logMap);
		AppContext.LogInfo("map", ""+logMap);
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("修改资料", ""+object);
				Log.i("ljh","修改资料js++: " +  object);
				// Not saved: the field is emptied again so the birthday can be set once more.
				if (object == null || !"1".equals(object.optString("code"))) {
					tv_birthday.setText("");
				}
				if (object!=null) {
					if ("1".equals(object.optString("code"))) {
						toastShort("修改成功!");
					}else {
						toastShort(object.optString("msg"));
					}
				}
			};
		});
	}
	
	/**
	 * 更新头像
	 */
	private void photo(Bitmap bitmap) {
		String url=AppContext.Interface+"Member/editUserInfo";
		Map<String, Object>map=new HashMap<String, Object>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		if (dataList.size() > 0) {
			map.put("photo", new File(photo));
		}else {
			map.put("photo", compressImage(bitmap));
		}
		//日志中不输出token
		Map<String, Object>logMap=new HashMap<String, Object>(map);
		logMap.remove("token");
		AppContext.LogInfo("map", ""+logMap );
		aq.progress("正在上传...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("上传头像", ""+object);
				if (object!=null) {
					if ("1".equals(object.optString("code"))) {
						toastShort("修改成功!");
						// Reloads the profile so the avatar shown matches what the server stored.
						getUserInfo();
					}else {
						toastShort(object.optString("msg"));
					}
				}
			};
		});
	}
	
	/**
	 * Fills img, birthday and the birthday text from the reply's data object and loads the avatar
	 * at 200 by 200; a failing code shows the server's msg.
	 */
	private void getUserInfo() {
		String url=AppContext.Interface+"Member/getUserInfo";
		Map<String, String>map=new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		//日志中不输出token
		Map<String, String>logMap=new HashMap<String, String>(map);
		logMap.remove("token");
		Log.i("ljh","获取用户资料++: " +  logMap);
		AppContext.LogInfo("map", ""+logMap);
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("获取用户资料", ""+object);
				Log.i("ljh","获取用户资料js++: " +  object);
				if (object!=null) {
					if ("1".equals(object.optString("code"))) {
						JSONObject json=object.optJSONObject("data");
						img=json.optString("photo");
						birthday=json.optString("birthday");
						tv_birthday.setText(json.optString("birthday"));
						ImageUtil.loadImageByURL(img, img_head, 200, 200, InformationActivity.this);
					}else {
						toastShort(object.optString("msg"));
					}
				}
			};
		});
	}
}
