/*
 * Builds and submits an errand delivery order, then starts payment for it. initUI wires the views,
 * may fill the sender address from the device location, sets up the payment dialog and loads a
 * default fare and a banner. The screens opened in regUIEvent return sender (request 111),
 * receiver (555) and coupon (222) results to onActivityResult. Each new address triggers getprice
 * for a new fare. The fare (payprices), insurance (baojia), tip field, coupon amount and the
 * isselectbao flag are shared state, combined into the total shown in pricetxts. That text is sent
 * as pay_price by addOrder, which on success hands off to balance, Alipay or WeChat payment.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.lorlania.library.activity.AppManager;
import com.lorlania.library.view.RoundAngleImageView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.PayDilog;
import com.lorlania.paotui.until.ImageUtil;
import com.lorlania.paotui.until.LocationFace;
import com.lorlania.paotui.until.LocationFaceUtil;
import com.lorlania.paotui.until.PreferenceUtil;
import com.lorlania.paotui.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 跑腿发布订单
 * */
public class NeworderbsongActvity extends MyBaseActivity {

	/**
	 * ed_beizhus supplies "remarks" for the order; xf_number holds the tip, which the total
	 * calculations read as 0 when the field is empty.
	 */
	private EditText ed_beizhus,xf_number;
	private RelativeLayout c_fahuores,c_shouhuores;
	private ImageView iv_fanhui;
	private TextView ifahuotxt,ishouhuotxt,iyouhuitxt,paytypetxt,pricetxts,mingxifeiy,baojia_views;
	private Button btn_queren;
	/**
	 * Built from the lat/lng extras after each address result; the order and fare requests use the
	 * string fields fahuolng/fahuolat and shoulng/shoulat instead.
	 */
	private LatLng fahuo,shouhuo;
	/**
	 * Replaced by the located city when the location callback fires, and passed to both address
	 * screens.
	 */
	private String city = "东莞市";
	/**
	 * Sender values, filled either by the location callback or by a request-111 result; addOrder
	 * sends each one, substituting an empty string when it is null or empty.
	 */
	private String send_floor = "";
	private String send_name = "";
	private String send_names = "";
	private String send_phone = "";
	/**
	 * Receiver values from a request-555 result; the receiver phone sent to the server comes from
	 * the phone field below.
	 */
	private String receipt_floor = "";
	private String receipt_name = "";
	private String receipt_phone = "";
	private String deail_address = "";
	private String r_deail_address = "";

	private String receipt_addressname = "";
	private String send_addressname = "";
	/**
	 * Receiver contact name and phone, handed back to the receiver address screen when it is
	 * reopened so it starts with the previous choice.
	 */
	private String name = "";
	private String phone = "";
	BDLocation bdLocation;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static back-reference set in initUI, so WXPayEntryActivity does not keep
		// pointing at a destroyed activity.
		WXPayEntryActivity.neworderbsongActvity=null;
	}

	@Override
	public void initUI() {
		setMyTitle("发布订单");
		AppManager.getAppManager().addActivity(this);
		// Publishes this instance through a static field of WXPayEntryActivity; it stays set until
		// onDestroy.
		WXPayEntryActivity.neworderbsongActvity=this;

		aq.id(R.id.tv_right_mingxi).visibility(View.VISIBLE).text("价格标准");
		picadv_image=(RoundAngleImageView)viewId(R.id.picadv_image);
		ed_beizhus=(EditText)viewId(R.id.ed_beizhus);
		xf_number=(EditText)viewId(R.id.xf_number);

		c_fahuores=(RelativeLayout)viewId(R.id.c_fahuores);
		c_shouhuores=(RelativeLayout)viewId(R.id.c_shouhuores);
		btn_changyongtwo=(Button)viewId(R.id.btn_changyongtwo);
		btn_changyongone=(Button)viewId(R.id.btn_changyongone);
		c_youhuires=(LinearLayout)viewId(R.id.c_youhuires);

		iv_fanhui=(ImageView)viewId(R.id.iv_fanhui);
		c_payres=(LinearLayout)viewId(R.id.c_payres);

		img_jian=(ImageView)viewId(R.id.img_jian);
		img_jia=(ImageView)viewId(R.id.img_jia);
		baojia_views=(TextView)viewId(R.id.baojia_views);

		// The tags are how the shared OnButtonClickListener tells the minus and plus buttons
		// apart.
		img_jian.setTag("-");
		img_jia.setTag("+");

		img_jian.setOnClickListener(new OnButtonClickListener());//加减按钮
		img_jia.setOnClickListener(new OnButtonClickListener());

		btn_queren=(Button)viewId(R.id.btn_queren);
		ed_huokuan=(EditText)viewId(R.id.ed_huokuan);

		iyouhuitxt=(TextView)viewId(R.id.iyouhuitxt);
        paytypetxt=(TextView)viewId(R.id.paytypetxt);
		ishouhuotxt=(TextView)viewId(R.id.ishouhuotxt);
		ifahuotxt=(TextView)viewId(R.id.ifahuotxt);
		pricetxts=(TextView)viewId(R.id.pricetxts);
		mingxifeiy=(TextView)viewId(R.id.mingxifeiy);
		rg_xuanze = (RadioGroup)viewId(R.id.rg_xuanze);
		btn_yifu=(RadioButton)viewId(R.id.btn_yifu_n);
		btn_weifu=(RadioButton)viewId(R.id.btn_weifu_n);
		btn_baojia=(RadioButton)viewId(R.id.btn_baojia);

		String dcity = PreferenceUtil.getStringValue(this, "city");
		String scity = PreferenceUtil.getStringValue(this, "selectcity");
		// Auto-locating runs only when the stored "city" equals the stored "selectcity"; otherwise
		// the sender address stays empty until the user picks one.
		if (dcity.equals(scity)){
			//定位
			LocationFaceUtil instance = LocationFaceUtil.getInstance();
			instance.init(this, new LocationFace() {
				@Override
				public void locationResult(BDLocation location) {
					bdLocation = location;
					// Coordinates are kept as strings so they can go straight into requests and
					// intents without conversion.
					fahuolng = String.valueOf(bdLocation.getLongitude());
					fahuolat = String.valueOf(bdLocation.getLatitude());
					city=location.getCity();
					StringBuffer sb = new StringBuffer();
					sb.append(bdLocation.getDistrict() +bdLocation.getStreet() +bdLocation.getStreetNumber());
					StringBuffer sb2 = new StringBuffer();
					// sb2 prefixes the city and becomes deail_address, the sender's detailed
					// address, but only when a POI is found below.
					sb2.append(bdLocation.getCity() + bdLocation.getDistrict() +bdLocation.getStreet()+bdLocation.getStreetNumber());
					// Only when at least one POI comes back does the sender get an address: the
					// first POI's name becomes send_addressname, and the stored "phone" preference
					// becomes the sender phone.
					if(bdLocation!=null&&bdLocation.getPoiList().size() > 0){
						ifahuotxt.setText( bdLocation.getPoiList().get(0).getName()+ "\n"+PreferenceUtil.getStringValue(NeworderbsongActvity.this, "phone"));
						send_addressname = bdLocation.getPoiList().get(0).getName();
						deail_address = sb2.toString();
						send_phone = PreferenceUtil.getStringValue(NeworderbsongActvity.this, "phone");
					}
				}
			});
		}
		// Called with the chosen payment type. It stores the type in pay_type, updates the label
		// and icon, and immediately calls addOrder with "1" for Alipay, "3" for balance or "2" for
		// anything else (WeChat).
		paydilog = new PayDilog(this, new PayDilog.ExitCallback() {

			@Override
			public void exitApp(String pay_types) {
				pay_type = pay_types;
				if("1".equals(pay_type)){ //支付宝
					Drawable drawableLeft = getResources().getDrawable(R.mipmap.fb_alipay);
					drawableLeft.setBounds(0, 0, 40, 40);
					paytypetxt.setCompoundDrawables(drawableLeft, null, null, null);
					paytypetxt.setText("支付宝支付");

					// Reads the displayed total, so pricetxts must always hold a parseable number.
					// Alipay and WeChat are refused at 0 or below, while balance payment is
					// submitted without this check.
					if(Double.valueOf(pricetxts.getText().toString())<=0){
						toastShort("支付金额为0，请选择余额支付");
					}else{
						addOrder("1");
					}
				}else if("3".equals(pay_type)){//余额
					Drawable drawableLeft = getResources().getDrawable(R.mipmap.icon_yue);
					drawableLeft.setBounds(0, 0, 40, 40);
					paytypetxt.setCompoundDrawables(drawableLeft, null, null, null);
					paytypetxt.setText("余额支付");

					addOrder("3");
				}else { //微信
					Drawable drawableLeft = getResources().getDrawable(R.mipmap.fb_wechat);
					drawableLeft.setBounds(0, 0, 40, 40);
					paytypetxt.setCompoundDrawables(drawableLeft, null, null, null);
					paytypetxt.setText("微信支付");

					if(Double.valueOf(pricetxts.getText().toString())<=0){
                        toastShort("支付金额为0，请选择余额支付");
                    }else{
                        addOrder("2");
                    }
				}
			}
		});
		// The dialog window is set up once as a full-width sheet pinned to the bottom, with an
		// animation and a transparent background, and is then reused by each show().
		Window window = paydilog.getWindow();
		window.setWindowAnimations(R.style.take_photo_anim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		wlp.width = d.getWidth(); // 宽度按屏幕大小
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0; // y
		}
		window.setAttributes(wlp);
		// Loads the default fare and insurance before any address is chosen, then loads the banner
		// image.
		getprices2();
		getpicadv();

	}
	/**
	 * Posts the token, id "1" and the selected city. On code "1" it loads data.img into the banner
	 * at 400x150, and makes the banner open a web view only when data.url is not empty.
	 */
	private void getpicadv() {
		String url = AppContext.Interface + "Member/getpicav";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("id","1");
		map.put("city", PreferenceUtil.getStringValue(this, "selectcity"));
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("adv", object + "");
				if (object != null) {
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");
						ImageUtil.loadImageByURL(data.optString("img"), picadv_image,400,150, NeworderbsongActvity.this);
						final String link=data.optString("url");
						if(!link.isEmpty()){
							picadv_image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(NeworderbsongActvity.this, weburlView.class);
									intent.putExtra("url", link);
									startActivity(intent);
								}
							});
						}
					}
				}
			}
		});
	}

	@Override
	public int getLayout() {

		return R.layout.newordersong_fabu;
	}

	@Override
	public void regUIEvent() {
		rg_xuanze.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// huo_state becomes "1" for goods already paid and "2" for unpaid, matching the
				// field's default of "2". The text colours swap so the checked option shows white.
				switch (checkedId){
					case R.id.btn_yifu_n: //已付款
						huo_state = "1";
						btn_weifu.setTextColor(getResources().getColor(R.color.li_text));
						btn_yifu.setTextColor(getResources().getColor(R.color.white));
						break;
					case R.id.btn_weifu_n: //未付款
						huo_state = "2";
						btn_yifu.setTextColor(getResources().getColor(R.color.li_text));
						btn_weifu.setTextColor(getResources().getColor(R.color.white));
						break;
					default:
						break;
				}
			}
		});
		// Common-address picks reuse request codes 111 and 555, so onActivityResult handles them
		// exactly like results from the sender and receiver address screens.
		btn_changyongone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NeworderbsongActvity.this,NewmyaddressActivity.class);
				intent.putExtra("isxuan","yes");
				startActivityForResult(intent, 111);
			}
		});
		btn_changyongtwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NeworderbsongActvity.this,NewmyaddressActivity.class);
				intent.putExtra("isxuan","yes");
				startActivityForResult(intent, 555);
			}
		});
		btn_queren.setOnClickListener(new View.OnClickListener() {//确认订单
			@Override
			public void onClick(View v) {
				// Passes an empty pay type. Once the addresses and goods money pass validation,
				// addOrder shows the payment dialog instead of submitting, and the dialog callback
				// then calls addOrder again with a real type.
				addOrder("");

			}
		});

		iv_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		c_fahuores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the sender editor (type "3") prefilled with the current sender values; the
				// edited address comes back as request 111.
				Intent intent = new Intent(NeworderbsongActvity.this, NewAddressActivity.class);
				intent.putExtra("address",send_addressname);
				intent.putExtra("phone",send_phone);
				intent.putExtra("name",send_names);
				intent.putExtra("lngs",fahuolng);
				intent.putExtra("lats",fahuolat);
				intent.putExtra("city",city);
				intent.putExtra("type","3");
				intent.putExtra("send_floor",send_floor);
				intent.putExtra("addressname",deail_address);
				intent.putExtra("titles","发货地址");
				startActivityForResult(intent, 111);
			}
		});
		c_shouhuores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the receiver editor (type "4") prefilled with the last receiver choice;
				// the result comes back as request 555.
				Intent intent = new Intent(NeworderbsongActvity.this, NewAddressActivity.class);
				intent.putExtra("city", city);
				intent.putExtra("lngs",shoulng);
				intent.putExtra("lats",shoulat);
				intent.putExtra("address",receipt_addressname);
				intent.putExtra("phone",phone);
				intent.putExtra("name", name);
				intent.putExtra("receipt_floor",receipt_floor);
				intent.putExtra("type","4");
				intent.putExtra("addressname",r_deail_address);
				intent.putExtra("titles","收货地址");
				startActivityForResult(intent, 555);
			}
		});
		c_youhuires.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NeworderbsongActvity.this, CouponActivity.class);
				startActivityForResult(intent, 222);
			}
		});
		c_payres.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paydilog.show();
			}
		});
		btn_baojia.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				// Adds or subtracts baojia from the current displayed total instead of rebuilding
				// it from payprices. For example, a total of 12.0 with baojia 2 becomes 14.0 on
				// the first tap and 12.0 again on the second.
				double pay_prices = Double.parseDouble(pricetxts.getText().toString());
				double baojia_prices = Double.parseDouble(baojia);
				if(isselectbao){
					// setChecked is called explicitly because clicking a RadioButton can only
					// check it, never uncheck it; isselectbao carries the real state that the
					// total calculations read.
					btn_baojia.setChecked(false);
					isselectbao = false;
					pricetxts.setText(String.valueOf(pay_prices - baojia_prices));
				}else {
					btn_baojia.setChecked(true);
					isselectbao = true;
					pricetxts.setText(String.valueOf(pay_prices + baojia_prices));
				}
			}
		});
		aq.id(R.id.tv_right_mingxi).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(ValuationActivity.class);
			}
		});
		mingxifeiy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fee-detail screen receives both coordinate pairs, the distance gongli
				// returned by the last fare response and the current displayed total.
				Intent intent = new Intent(NeworderbsongActvity.this, PriceActivity.class);
				intent.putExtra("fahuolng", fahuolng);
				intent.putExtra("fahuolat", fahuolat);
				intent.putExtra("shoulng", shoulng);
				intent.putExtra("shoulat", shoulat);
				intent.putExtra("distance", gongli);
				intent.putExtra("price", pricetxts.getText().toString());
				intent.putExtra("mai","1");
				startActivity(intent);
			}
		});
		baojia_views.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NeworderbsongActvity.this, weburlView.class);
				// The insurance agreement page is opened with the user token appended as a query
				// parameter.
				intent.putExtra("url", AppContext.Interface + "/View/baojiaview?token="+ PreferenceUtil.getStringValue(NeworderbsongActvity.this, "token"));
				intent.putExtra("titles","保价协议");
				startActivity(intent);
			}
		});



	}
	private EditText ed_huokuan;
	private ImageView img_jia,img_jian;
	private RadioGroup rg_xuanze;
	private RadioButton btn_yifu,btn_weifu,btn_baojia;
	private LinearLayout c_payres,c_youhuires;

	/**
	 * Created in initUI; regUIEvent and addOrder call show() on it, so they need initUI to have
	 * run first.
	 */
	private PayDilog paydilog;
	private String times;
	private Button btn_changyongone,btn_changyongtwo;
	private RoundAngleImageView picadv_image;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the coupon result code 273 is handled. The order sum (fare plus tip, plus insurance
		// when selected) is compared with the coupon's "full" threshold. For example, fare 10 and
		// tip 2 give 12, so a coupon with full 15 is rejected, the coupon fields are reset to none
		// and upprices rebuilds the total.
		if (requestCode == 222) {
			if (resultCode == 273) {
				times = data.getStringExtra("times");
				// An empty tip field counts as "0", because Double.valueOf would throw on an empty
				// string.
				Double sum = Double.valueOf(payprices) + Double.valueOf(xf_number.length() == 0 ? "0" : xf_number.getText().toString());
				if(isselectbao){
					sum = Double.valueOf(payprices) + Double.valueOf(baojia) + Double.valueOf(xf_number.length() == 0 ? "0" : xf_number.getText().toString());
				}
				Double full = Double.valueOf(data.getStringExtra("full"));
				if (sum < full){
					toastShort("金额未满" + data.getStringExtra("full") + "元，不能使用该优惠卷");
					iyouhuitxt.setText("请选择");
					coupon = "";
					coupon_price = "0";
					dai = 0;
					upprices();
				}else {
					iyouhuitxt.setText(data.getStringExtra("price") + "元代金卷");
					coupon_price = data.getStringExtra("price");
					coupon=data.getStringExtra("id");
					// dai and daijin keep the accepted coupon's value for the plus/minus buttons,
					// while coupon_price is what upprices subtracts and addOrder sends.
					dai =Double.parseDouble(data.getStringExtra("price"));
					daijin=String.valueOf(dai);
					double couponValue=Double.parseDouble(data.getStringExtra("price"));
					Double sums = sum - couponValue;
					// Rounds half-up to two decimals, so a sum of 20 with a 5 coupon shows 15.0.
					// upprices then overwrites this text with its own recomputation from the
					// fields.
					double rounded = new BigDecimal(sums).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
					pricetxts.setText("" +rounded);
					upprices();
				}
			}
		}
		// Sender result. The floor comes from "ceng" or else "receipt_floor", and the detailed
		// address from "addressname" or else "detailed_address", so both kinds of result screen
		// are accepted. The label adds the floor only when it is not null.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			ifahuotxt.setText(data.getStringExtra("address"));
			send_floor=data.hasExtra("ceng")?data.getStringExtra("ceng"):data.getStringExtra("receipt_floor");
			deail_address=data.hasExtra("addressname")?data.getStringExtra("addressname"):data.getStringExtra("detailed_address");
			send_name=data.getStringExtra("name");
			send_names=data.getStringExtra("name");
			send_phone=data.getStringExtra("phone");
			send_menpai=data.getStringExtra("menpai");
			send_addressname = data.getStringExtra("address");
			if(send_floor==null){
				ifahuotxt.setText(data.getStringExtra("address") + "\n" + send_phone);
			}else{
				ifahuotxt.setText(data.getStringExtra("address") + " " + send_floor + "\n" + send_phone);
			}
			// The result must carry numeric "lat" and "lng" strings; parseDouble throws otherwise.
			double lat = Double.parseDouble(data.getStringExtra("lat"));
			double lng = Double.parseDouble(data.getStringExtra("lng"));
			Log.e("发货",data.getStringExtra("lat")+data.getStringExtra("lng"));
			fahuolng=data.getStringExtra("lng");
			fahuolat=data.getStringExtra("lat");
			// getprice runs even if the receiver has not been chosen yet, leaving its coordinates
			// empty. The fare changes only when the server answers with code "1".
			getprice();
			fahuo=new LatLng(lat, lng);
		}
		if (requestCode == 555 && resultCode == RESULT_OK) {
			// Receiver result, read with the same fallbacks as the sender. The name goes to both
			// receipt_name, which is sent with the order, and name, which is passed back to the
			// receiver screen.
			r_deail_address=data.hasExtra("addressname")?data.getStringExtra("addressname"):data.getStringExtra("detailed_address");
			receipt_floor=data.hasExtra("ceng")?data.getStringExtra("ceng"):data.getStringExtra("receipt_floor");
			receipt_name=data.getStringExtra("name");
			name=data.getStringExtra("name");
			phone=data.getStringExtra("phone");
			menpai=data.getStringExtra("menpai");
			receipt_addressname = data.getStringExtra("address");
			if(receipt_floor==null){
				ishouhuotxt.setText(data.getStringExtra("address") + " " + "\n" + phone);
			}else{
				ishouhuotxt.setText(data.getStringExtra("address") + " " + receipt_floor + "\n" + phone);
			}
			double lat = Double.parseDouble(data.getStringExtra("lat"));
			double lng = Double.parseDouble(data.getStringExtra("lng"));
			shoulng=data.getStringExtra("lng");
			shoulat=data.getStringExtra("lat");
			getprice();
			shouhuo=new LatLng(lat, lng);
		}

	}
	//加减
	int num = 0;
	private String daijin="";
	/**
	 * Stays 0 until a coupon passes its threshold, and is reset to 0 when a coupon is rejected.
	 */
	private double dai;
	/**
	 * Base fare, insurance amount and coupon amount, kept as strings and parsed on every use, so
	 * each must stay numeric.
	 */
	private String payprices="0";
	private String baojia="0";
	private String coupon_price = "0";
	/**
	 * Steps num by one and refuses to go below 0. It writes num into the tip field and shows num
	 * plus the fare (plus insurance when selected) minus dai. For example, fare 10, no insurance,
	 * dai 0 and a plus press from 0 show 11.0.
	 */
	class OnButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)  {
			String numString = xf_number.getText().toString();
			double pay_prices = Double.parseDouble(payprices);
			if(isselectbao){
				pay_prices = Double.parseDouble(payprices)+Double.parseDouble(baojia);
			}
			// With an empty tip field, a press only resets num and the field to 0 and leaves the
			// total text alone.
			if(numString != null &&!numString.equals("")){
				if(v.getTag().equals("+"))
				{
					if (++num < 0)
					{
						num--;
						Toast.makeText(NeworderbsongActvity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
					}else{
						xf_number.setText(String.valueOf(num));

						if("".equals(daijin)&&daijin==null){
							Double sum = num+pay_prices;
							double rounded = new BigDecimal(sum).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							pricetxts.setText("" +rounded);
						}else{
							Double sum  = num+pay_prices-dai;
							double rounded = new BigDecimal(sum).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							pricetxts.setText(""+rounded);
						}
						upprices();
					}
				}else if(v.getTag().equals("-")){
					// A minus press at 0 makes num -1, so the step is undone back to 0 and a toast
					// asks for a number above 0.
					if (--num < 0)
					{
						num++;
						Toast.makeText(NeworderbsongActvity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
					}else{
						xf_number.setText(String.valueOf(num));
						if("".equals(daijin)&&daijin==null){
							Double sum = num+pay_prices;
							double rounded = new BigDecimal(sum).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							pricetxts.setText(""+rounded);
						}else{
							// dai is 0 without an accepted coupon, so in that case the total is
							// just tip plus fare.
							Double sum  = num+pay_prices-dai;
							double rounded = new BigDecimal(sum).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							pricetxts.setText(""+rounded);
						}
						upprices();
					}
				}
			}
			else{
				num=0;
				xf_number.setText("0");
			}



		}
	}
	/**
	 * Total = fare + tip + insurance (when selected) - coupon_price, clamped at 0. For example, 10
	 * + 3 + 2 - 5 = 10.0, while fare 3 with a 5 coupon gives -2, shown as 0.0. The value is shown
	 * by Double-to-string without rounding.
	 */
	private void upprices() {
		Double zongjia = Double.valueOf(payprices) + Double.valueOf(xf_number.length() == 0 ? "0" : xf_number.getText().toString())-Double.valueOf(coupon_price);
		if(isselectbao){
			zongjia = Double.valueOf(payprices) + Double.valueOf(baojia) + Double.valueOf(xf_number.length() == 0 ? "0" : xf_number.getText().toString())-Double.valueOf(coupon_price);
		}
		if(zongjia>0){
			zongjia=zongjia;
		}else{
			zongjia=0.00;
		}
		pricetxts.setText("" + zongjia);
	}

	// 日志中不输出token
	private static String logSafe(HashMap<String, ?> map) {
		HashMap<String, Object> copy = new HashMap<String, Object>(map);
		copy.remove("token");
		return "" + copy;
	}

	/**
	 * Coordinate strings start empty, and addOrder treats an empty value as "address not chosen".
	 */
	private String fahuolng="";
	private String fahuolat="";
	private String shoulng="";
	private String shoulat="";
	private String base_price="";
	private String menpai="";
	private String send_menpai="";
	/**
	 * Distance from the last fare response ("dnce"), forwarded to the fee-detail screen.
	 */
	private String gongli = "0";
	/**
	 * Posts both coordinate pairs with the fixed weight "5" and type "2". On code "1" it stores
	 * the fare, distance and insurance amount and shows the available coupon count. It then calls
	 * upprices so the tip, insurance and coupon are applied on top of the new fare.
	 */
	private void getprice() {
		String url = AppContext.Interface + "Common/yunfei";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("q_lat", fahuolat);
		map.put("q_long", fahuolng);
		map.put("z_lat", shoulat);
		map.put("z_long", shoulng);
		map.put("we", "5");
		map.put("type","2");
		AppContext.LogInfo("mapsdsadsadsadas", logSafe(map));
		aq.progress(setMessageForProgessDialogAdd("加载中...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("获取分类2", object + "");
				if (object != null) {
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");
						pricetxts.setText(data.optString("price"));
						payprices = data.optString("price");
						gongli = data.optString("dnce");
						baojia = data.optString("baojia");
						// Integer.valueOf throws if "couponcount" is missing or not numeric.
						int couponcount = Integer.valueOf(data.optString("couponcount"));
						if(couponcount>0){
							iyouhuitxt.setText(couponcount+"张可用");
							iyouhuitxt.setTextColor(getResources().getColor(R.color.orange));
						}
						upprices();
					}

				}
			}
		});
	}

	/**
	 * Loads the default fare from the first entry of data.system and the insurance amount before
	 * any address exists. It does not call upprices, so the tip and coupon are not reapplied here.
	 * A non-"1" code shows the server's msg.
	 */
	private void getprices2() {
		String url = AppContext.Interface + "Common/getCategory";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("type", "2");
		aq.progress(setMessageForProgessDialogAdd("加载中...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("获取分类", object + "");
				Log.i("lll", "获取分类++: " + object);
				if (object != null) {
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");
						JSONArray array = data.optJSONArray("category");
						JSONArray system = data.optJSONArray("system");
						pricetxts.setText(system.optJSONObject(0).optString("val"));
						payprices = system.optJSONObject(0).optString("val");
						baojia= data.optString("baojia");
						int couponcount = Integer.valueOf(data.optString("couponcount"));
						if(couponcount>0){
							iyouhuitxt.setText(couponcount+"张可用");
							iyouhuitxt.setTextColor(getResources().getColor(R.color.orange));
						}
					}else{
						toastShort(object.optString("msg"));
					}
				}
			}
		});
	}

	private String coupon="";
	/**
	 * isselectbao is the insurance flag every total calculation reads; huo_state defaults to
	 * unpaid goods; pay_type holds the last dialog choice, which addOrder's response uses to pick
	 * the payment call.
	 */
	private boolean isselectbao=false;
	private String huo_state = "2";
	private String pay_type = "";
	/**
	 * Checks run in this order: sender coordinates and address, receiver coordinates and address,
	 * pay type (an empty one opens the dialog), then goods money. The request is sent only when
	 * all pass. pay_price is the displayed total text, so whatever upprices or the buttons last
	 * wrote is what gets charged.
	 */
	private void addOrder(final String fukuans) {
		String url = AppContext.Interface + "Order/addOrder";
		HashMap<String, String> map = new HashMap<String, String>();
		String payprice = pricetxts.getText().toString().trim();
		map.put("advance", "0");
		map.put("category", "食品");
		map.put("coupon", coupon);
		map.put("coupon_price", coupon_price);
		map.put("give_time","60");
		map.put("is_sign", "2");
		map.put("pay_price", payprice);
		map.put("pay_type", fukuans);
		map.put("price", "1-500");
		map.put("insured",isselectbao?baojia:"0");
		String receipt_address = receipt_addressname;
		String send_address = send_addressname;
		String receipt_position = shoulng+","+shoulat;
		String send_position = fahuolng+","+fahuolat;
		String small_price = xf_number.getText().toString().trim();
		String send_address_s = deail_address;
		String receipt_address_s = r_deail_address;

		if("".equals(fahuolat)||"".equals(fahuolng)||fahuolat==null|fahuolng==null||"".equals(send_address)||send_address==null){
			toastShort("请选择发货地址!");
		}else if("".equals(shoulat)||"".equals(shoulng)||shoulat==null|shoulng==null||"".equals(receipt_address)||receipt_address==null){
			toastShort("请选择收货地址!");
		}else if("".equals(fukuans)||fukuans==null){
			paydilog.show();
		}else if("".equals(ed_huokuan.getText().toString())){
			toastShort("请输入货款");
		}
		else {
			map.put("goods_money",ed_huokuan.getText().toString());
			map.put("goods_state",huo_state);
			// Each optional field is normalised to an empty string when null or empty, so the map
			// never carries a null value.
			if("".equals(receipt_address_s)||receipt_address_s==null){// 收货详细地址
				map.put("receipt_address_s", "");
			}else {
				map.put("receipt_address_s", receipt_address_s);
			}
			if("".equals(send_address_s)||send_address_s==null){// 发货详细地址
				map.put("send_address_s", "");
			}else {
				map.put("send_address_s", send_address_s);
			}
			if("".equals(receipt_address)||receipt_address==null){// 收货地址
				map.put("receipt_address", "");
			}else {
				map.put("receipt_address", receipt_address);
			}
			if("".equals(receipt_floor)||receipt_floor==null){// 收货楼层
				map.put("receipt_floor", "");
			}else {
				map.put("receipt_floor", receipt_floor);
			}
			if("".equals(receipt_name)||receipt_name==null){// 收货姓名
				map.put("receipt_name", "");
			}else {
				map.put("receipt_name", receipt_name);
			}
			if("".equals(phone)||phone==null){// 收货电话
				map.put("receipt_phone", "");
			}else {
				map.put("receipt_phone", phone);
			}
			if("".equals(receipt_position)||receipt_position==null){// 收货地址经纬度
				map.put("receipt_position", "");
			}else {
				map.put("receipt_position", receipt_position);
			}
			map.put("remarks",ed_beizhus.getText().toString().trim());// 备注
			if("".equals(send_address)||send_address==null){// 发货地址
				map.put("send_address", "");
			}else {
				map.put("send_address", send_address);
			}
			if("".equals(send_floor)||send_floor==null){// 寄件楼层
				map.put("send_floor", "");
			}else {
				map.put("send_floor", send_floor);
			}
			if("".equals(send_name)||send_name==null){// 寄件姓名
				map.put("send_name", "");
			}else {
				map.put("send_name", send_name);
			}
			if("".equals(send_phone)||send_phone==null){// 寄件电话号码
				map.put("send_phone", "");
			}else {
				map.put("send_phone", send_phone);
			}
			map.put("send_position", send_position);// 发货地址经纬度
			if("".equals(small_price)||small_price==null){// 小费
				map.put("small_price", "");
			}else {
				map.put("small_price", small_price);
			}
			// "insured" is put again with the same value as above, so the earlier entry is simply
			// replaced.
			map.put("token", PreferenceUtil.getStringValue(this, "token"));
			map.put("type", "2");
			map.put("category_type","1");
			map.put("weight","5");
			map.put("insured",isselectbao?baojia:"0");
			map.put("scity",  PreferenceUtil.getStringValue(this, "selectcity"));
			Log.e("589", "发布订单11: " + logSafe(map));
			AppContext.LogInfo("map", logSafe(map));
			// On code "1" the payment path is chosen by the pay_type field: "3" balance, "1"
			// Alipay, anything else WeChat, each given the new order_number. On code "-2" the
			// token and login flag are cleared, the login screen opens and this activity finishes.
			// Any other code shows msg.
			aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					super.callback(url, object, status);
					AppContext.LogInfo("发布订单", object + "");
					Log.e("589", "发布订单js++: " + object);
					if (object != null) {
						JSONObject data = object.optJSONObject("data");
						if ("1".equals(object.optString("code"))) {
							if("3".equals(pay_type)){
								moneyPay(data.optString("order_number"));
							}else if("1".equals(pay_type)){
								aliPay(data.optString("order_number"),data.optString("pay_price"));
							}else {
								weixinPay(data.optString("order_number"),data.optString("pay_price"));
							}
						}else if("-2".equals(object.optString("code"))) {
							setSaveData("token", "");
							PreferenceUtil.setBooleanValue(NeworderbsongActvity.this, "isLogin", false);
							Intent intent = new Intent(NeworderbsongActvity.this, LoginActivity.class);
							intent.putExtra("login","false");
							startActivity(intent);
							finish();
						}else {
							toastShort(object.optString("msg"));
						}
					}
				}
			});
		}

	}
	/**
	 * Pays from the balance. On code "1" it opens the order detail screen for this order_number
	 * with istypes "2" and finishes this activity. It stores "alipay_shoulng" from the extra
	 * "shoulng" of the intent that started this activity.
	 */
	private void moneyPay(final String order_number) {
		String url = AppContext.Interface + "Order/moneyPay";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this,"token"));
		map.put("order_number",order_number);
		Log.i("ljh", "余额支付++: " + logSafe(map));
		AppContext.LogInfo("map", logSafe(map));
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("余额支付", object + "");
				Log.i("ljh", "余额支付js++: " + object);
				if (object != null) {
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");
						String phonedizhi = ishouhuotxt.getText().toString().trim();
						goActivityFinish(new Intent(NeworderbsongActvity.this, NeworderdeailActivity.class).putExtra("order_number", order_number).putExtra("get_uid_phone","").putExtra("istypes","2"));
						PreferenceUtil.setStringValue(NeworderbsongActvity.this, "alipay_shoulng", getIntent().getStringExtra("shoulng"));
					}else {
						toastShort(object.optString("msg"));
					}
				}
			}
		});
	}

	/**
	 * Asks the server for prepay parameters and copies them into a PayReq for the WeChat SDK.
	 * sendReq returns at once, and the outcome is delivered later to the app's WXPayEntryActivity.
	 * The order number, receiver label, phone, coordinates, total and two marker values are saved
	 * to preferences right after sending.
	 */
	private void weixinPay(final String dingdannumber, String pay_price) {
		String url = AppContext.Interface + "Thirdparty/WeChat_PAOTUI";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pay_type","2");
		map.put("order_number",dingdannumber);
		map.put("pay_price", pay_price);
		Log.i("ljh", "微信支付++: " + map);
		Log.i("WeChat_PAOTUI", dingdannumber);
		AppContext.LogInfo("map", "" + map);
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("微信支付", object + "");
				Log.i("ljh", "微信支付js++: " + object);
				if (object != null) {
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");
						// The app ID given to createWXAPI and registerApp is used as written here;
						// the request's own appId comes from the server's "appid".
						IWXAPI mWxApi = WXAPIFactory.createWXAPI(NeworderbsongActvity.this,"YOUR_WECHAT_APP_ID",true);
						mWxApi.registerApp("YOUR_WECHAT_APP_ID");
						PayReq request = new PayReq();
						request.appId = data.optString("appid");
						request.partnerId = data.optString("partnerid");
						request.prepayId= data.optString("prepayid");
						request.packageValue = data.optString("package");
						request.nonceStr= data.optString("noncestr");
						request.timeStamp= data.optString("timestamp");
						request.sign= data.optString("sign");
						mWxApi.sendReq(request);
						PreferenceUtil.setStringValue(NeworderbsongActvity.this, "fabu_order_number",dingdannumber);
						PreferenceUtil.setStringValue(NeworderbsongActvity.this, "fabu_address",ishouhuotxt.getText().toString().trim());
						PreferenceUtil.setStringValue(NeworderbsongActvity.this, "fabu_phone",phone);
						PreferenceUtil.setStringValue(NeworderbsongActvity.this, "fabu_shoulng",shoulng);
						PreferenceUtil.setStringValue(NeworderbsongActvity.this, "fabu_shoulat",shoulat);
						PreferenceUtil.setStringValue(NeworderbsongActvity.this,"con_wx","5");
						PreferenceUtil.setStringValue(NeworderbsongActvity.this,"falei","bs");
						PreferenceUtil.setStringValue(NeworderbsongActvity.this,"fabu_money",pricetxts.getText().toString().trim());
					}else {
						toastShort(object.optString("msg"));
					}
				}
			}
		});
	}

	/**
	 * Posts the order number and amount to AppContext.AliPay. Any non-null response shows its msg
	 * and hands its data string to the AliPay constructor, then the total, receiver label, order
	 * number, phone and coordinates are saved under the "alipay" preference keys.
	 */
	private void aliPay(final String order_number,String pay_price) {
		String url = AppContext.AliPay;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_number",order_number);
		map.put("pay_price", pay_price);
		Log.i("ljh", "支付宝支付++: " + map);
		AppContext.LogInfo("map", "" + map);
		aq.progress("正在支付...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("支付宝支付", object + "");
				Log.i("ljh", "支付宝支付js++: " + object);
				if (object != null) {
					toastShort(object.optString("msg"));
					AliPay aliPay = new AliPay(NeworderbsongActvity.this, object.optString("data"));
					PreferenceUtil.setStringValue(NeworderbsongActvity.this, "alipay", "5");
					PreferenceUtil.setStringValue(NeworderbsongActvity.this, "money", pricetxts.getText().toString().trim());
					PreferenceUtil.setStringValue(NeworderbsongActvity.this, "alipay_address", ishouhuotxt.getText().toString().trim());
					PreferenceUtil.setStringValue(NeworderbsongActvity.this, "alipay_order_number", order_number);
					PreferenceUtil.setStringValue(NeworderbsongActvity.this, "alipay_phone", phone);
					PreferenceUtil.setStringValue(NeworderbsongActvity.this, "alipay_shoulng", shoulng);
					PreferenceUtil.setStringValue(NeworderbsongActvity.this, "alipay_shoulat", shoulat);
				}
			}
		});
	}

}
