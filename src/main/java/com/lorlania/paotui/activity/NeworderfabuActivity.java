/*
 * Builds a delivery order on one screen: the user picks pickup and delivery addresses, an optional
 * coupon, an insured-value fee and a payment method, then the order is sent to the server and paid
 * by balance, Alipay or WeChat. Prices come from the server: getprices2 loads a starting base
 * price, and getprice replaces it with a fare for the chosen endpoints once an address comes back
 * through onActivityResult. The base price, insured fee and coupon_price are shared fields that
 * upprices combines into pricetxts, and that displayed text is what addOrder sends as pay_price.
 * Pressing the order button only validates and opens the payment dialog. The dialog callback calls
 * addOrder again with a payment code, and the server's order number is then passed to the matching
 * payment method.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in plain fields that the address, coupon and price callbacks all read and
 * overwrite, so the last callback to run decides what is submitted.
 */
public class NeworderfabuActivity extends MyBaseActivity {

	private PayDilog paydilog;	
	private RoundAngleImageView picadv_image;//广告位图片
	private EditText ed_beizhus;//备注
	private EditText xf_number;//保价费
	private RelativeLayout c_fahuores;//发货选择
	private RelativeLayout c_shouhuores;//收货选择
	private Button btn_changyongtwo;//常用地址二选一
	private Button btn_changyongone;//常用地址一选一
	private LinearLayout c_youhuires;//优惠券选择
	private ImageView iv_fanhui;//返回按钮
	private LinearLayout c_payres;//选择支付方式
	private ImageView img_jian,img_jia;//扣除额和增加
	private TextView ifahuotxt,ishouhuotxt;//发送和收货地址拾取
	private TextView iyouhuitxt,paytypetxt;//优惠显示
	private TextView pricetxts;//价格显示
	private TextView mingxifeiy;//明细费用按钮
	private Button btn_queren;//下单按钮
	private LatLng fahuo,shouhuo;//起始和终点经纬度
	BDLocation bdLocation;
	private String times;//优惠券拾取
	private String city="东莞市";//城市
	// 上门信息
	private String send_floor="";
	private String send_name="",send_names="";
	private String send_phone="";
	// 收货信息
	private String receipt_floor="";
	private String receipt_name="";
	private String receipt_phone="";
	private String deail_address ="";//送货
	private String r_deail_address ="";//收货
	private String send_addressname="";
	private String receipt_addressname="";
	private String name="";//姓名
	private String phone="";//电话
	/**
	 * Step count for the plus and minus buttons. Text typed into xf_number does not update it, so
	 * the next button press starts from this value, not from the typed text.
	 */
	int num=0;//保价费
	/**
	 * Numeric coupon amount, used only by the plus and minus handler. coupon_price holds the same
	 * amount as a string and is what upprices and addOrder use.
	 */
	private double dai;//优惠券的值
	private String daijin="";//优惠券的值(字符串)
	/**
	 * Base fare as a decimal string from getprices2 or getprice. It must parse as a number because
	 * upprices and the plus and minus handler parse it.
	 */
	private String payprices="0";//算钱的
	private String fahuolng="";//起始经纬度
	private String fahuolat="";
	private String shoulng="";//终点经纬度
	private String shoulat="";
	private String base_price="";//基础价格
	private String menpai="";//收件
	private String send_menpai="";//发件
	/**
	 * Distance string from the fare response, passed on to PriceActivity for the fee breakdown.
	 */
	private String gongli="0";//距离
	/**
	 * Set only by the payment dialog: "1" Alipay, "3" balance, anything else WeChat. The addOrder
	 * callback reads this field, not its argument, to pick the payment route.
	 */
	private String pay_type="";//支付类型
	private String coupon="";//优惠券id
	/**
	 * Starts at "0" so upprices can parse it before any coupon is chosen. It is reset to "0" when
	 * a coupon is rejected.
	 */
	private String coupon_price="0";//优惠券价格
	@Override
	public int getLayout() {
		
		return R.layout.neworder_fabu;
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static back-reference set in initUI, so that activity does not keep this
		// destroyed screen alive.
		WXPayEntryActivity.neworderfabuActivity = null;
	}
	@Override
	public void initUI() {
		setMyTitle("发布订单");		
		AppManager.getAppManager().addActivity(this);
		WXPayEntryActivity.neworderfabuActivity = this;
		aq.id(R.id.tv_right_mingxi).visibility(View.VISIBLE).text("价格标准");
		picadv_image = (RoundAngleImageView) viewId(R.id.picadv_image);//广告图
		ed_beizhus = (EditText) viewId(R.id.ed_beizhus);//备注
		xf_number = (EditText) viewId(R.id.xf_number);//保价费
		c_fahuores = (RelativeLayout) viewId(R.id.c_fahuores);//发货
		c_shouhuores = (RelativeLayout) viewId(R.id.c_shouhuores);//收货
		btn_changyongtwo = (Button) viewId(R.id.btn_changyongtwo);
		btn_changyongone = (Button) viewId(R.id.btn_changyongone);
		c_youhuires = (LinearLayout) viewId(R.id.c_youhuires);//优惠券
		iv_fanhui=(ImageView) viewId(R.id.iv_fanhui);
		c_payres = (LinearLayout) viewId(R.id.c_payres);//支付方式
		img_jian = (ImageView) viewId(R.id.img_jian);
		img_jia = (ImageView) viewId(R.id.img_jia);
		img_jian.setTag("-");
		img_jia.setTag("+");
		img_jian.setOnClickListener(new OnButtonClickListener());
		img_jia.setOnClickListener(new OnButtonClickListener());	
		iyouhuitxt = (TextView) viewId(R.id.iyouhuitxt);//优惠券选中显示
		paytypetxt = (TextView) viewId(R.id.paytypetxt);//选中支付显示
		ishouhuotxt = (TextView) viewId(R.id.ishouhuotxt);//选中收货地址显示
		ifahuotxt = (TextView) viewId(R.id.ifahuotxt);//选中发货地址显示
		pricetxts=(TextView) viewId(R.id.pricetxts);//下单所需价格
		mingxifeiy=(TextView) viewId(R.id.mingxifeiy);//明细费用
		btn_queren=(Button) viewId(R.id.btn_queren);//下单按钮
		
		String dcity=PreferenceUtil.getStringValue(this, "city");
		String scity=PreferenceUtil.getStringValue(this, "selectcity");
		// The current location is used only when the stored home city matches the selected city.
		// In that case it pre-fills the delivery end, so a fare can be requested once just the
		// pickup is chosen.
		if(dcity.equals(scity)){
			
			LocationFaceUtil  instance=LocationFaceUtil.getInstance();
			instance.init(this, new LocationFace() {
				
				@Override
				public void locationResult(BDLocation bdLocation) {
					// Fills the delivery coordinates and city from the fix whether or not any POI
					// exists. The label and address names below are set only when the POI list is
					// non-empty.
					NeworderfabuActivity.this.bdLocation=bdLocation;
					AppContext.LogInfo("000000===", bdLocation+"");
					shoulng=String.valueOf(NeworderfabuActivity.this.bdLocation.getLongitude());//终点经纬度
					shoulat=String.valueOf(NeworderfabuActivity.this.bdLocation.getLatitude());				
					city=bdLocation.getCity();
					// 填充详细地址
					StringBuffer sb = new StringBuffer();
					sb.append(bdLocation.getDistrict()+bdLocation.getStreet()+bdLocation.getStreetNumber());
					StringBuffer  sb2 = new StringBuffer();
					// Full text address is city, district, street and street number joined with no
					// separators. It becomes r_deail_address, which addOrder sends as
					// receipt_address_s.
					sb2.append(bdLocation.getCity()+bdLocation.getDistrict()+bdLocation.getStreet()+bdLocation.getStreetNumber());
					if (NeworderfabuActivity.this.bdLocation != null&&NeworderfabuActivity.this.bdLocation.getPoiList().size()>0) {
						ishouhuotxt.setText(NeworderfabuActivity.this.bdLocation.getPoiList().get(0).getName()+"\n"+PreferenceUtil.getStringValue(NeworderfabuActivity.this, "phone"));							
						r_deail_address = (sb2.toString());
						receipt_addressname=NeworderfabuActivity.this.bdLocation.getPoiList().get(0).getName();	
					}
				}
				
			});
		}		
		// The delivery phone defaults to the logged-in user's stored phone until an address result
		// replaces it.
		receipt_phone=PreferenceUtil.getStringValue(this, "phone");
		//支付
		paydilog = new PayDilog(NeworderfabuActivity.this, new PayDilog.ExitCallback() {

			@Override
			public void exitApp(String pay_typ) {
				// The chosen method is stored before submitting, because the addOrder response
				// handler routes payment by this field.
				pay_type=pay_typ;
				if("1".equals(pay_type)){
					Drawable drawableLeft = getResources()
							.getDrawable(R.mipmap.fb_alipay);
					drawableLeft.setBounds(0, 0, 40, 40);
					paytypetxt.setCompoundDrawables(drawableLeft,null, null, null);
					paytypetxt.setText("支付宝支付");
					// Reads the displayed total back from pricetxts, so that text must be a
					// number. When the total is 0 or less, Alipay and WeChat are refused and the
					// user is told to pay by balance. Balance payment below submits at any amount.
					if(Double.valueOf(pricetxts.getText().toString())<=0){
						toastShort("支付金额为0，请选择余额支付");
					}else{
						addOrder("1");
					}
					
				}else if("3".equals(pay_type)){
					Drawable drawableLeft = getResources()
							.getDrawable(R.mipmap.icon_yue);
					drawableLeft.setBounds(0, 0, 40, 40);
					paytypetxt.setCompoundDrawables(drawableLeft,null, null, null);
					paytypetxt.setText("余额支付");	
					addOrder("3");
				}else{
					Drawable drawableLeft = getResources()
							.getDrawable(R.mipmap.fb_wechat);
					drawableLeft.setBounds(0, 0, 40, 40);
					paytypetxt.setCompoundDrawables(drawableLeft,null, null, null);
					paytypetxt.setText("微信支付");	
					if(Double.valueOf(pricetxts.getText().toString())<=0){
						toastShort("支付金额为0，请选择余额支付");
					}else{
						addOrder("2");
					}
				}
				

				
			}
		});
		// Shows the payment dialog as a bottom sheet: full screen width, transparent background,
		// pinned to the bottom edge with no offset, using the take_photo_anim animation.
		Window window = paydilog.getWindow();
		window.setWindowAnimations(R.style.take_photo_anim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM)			
			wlp.y = 0;
		window.setAttributes(wlp);	
		// Loads a starting price and the advert banner before any address is chosen. Both requests
		// run in parallel, and their callbacks write whatever arrives.
		getprices2();
		getpicadv();
	}
	
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void regUIEvent() {
		btn_queren.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty payment code makes addOrder run its address checks and then open the
				// payment dialog without sending anything. The real submission comes from the
				// dialog callback.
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
				// The pickup editor receives the current pickup values so it can pre-fill them.
				// Type "1" and request code 111 mark the result as the pickup end in
				// onActivityResult.
				Intent intent=new Intent(NeworderfabuActivity.this, NewAddressActivity.class);
				intent.putExtra("address", send_addressname);
				intent.putExtra("phone", send_phone);
				intent.putExtra("name", send_names);
				intent.putExtra("lngs", fahuolng);
				intent.putExtra("lats", fahuolat);
				intent.putExtra("city", city);
				intent.putExtra("type", "1");
				intent.putExtra("send_floor", send_floor);
				intent.putExtra("addressname", deail_address);
				intent.putExtra("titles", "购买地址");				
				startActivityForResult(intent, 111);
				
			}
		});
		c_shouhuores.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delivery editor uses type "2" and request code 555. It starts from the
				// delivery fields, which may already hold the location-derived values.
				Intent intent=new Intent(NeworderfabuActivity.this, NewAddressActivity.class);
				intent.putExtra("city", city);
				intent.putExtra("lngs", shoulng);
				intent.putExtra("lats", shoulat);
				intent.putExtra("address", receipt_addressname);
				intent.putExtra("phone", receipt_phone);
				intent.putExtra("name", receipt_name);
				intent.putExtra("receipt_floor", receipt_floor);
				intent.putExtra("type", "2");
				intent.putExtra("addressname", r_deail_address);
				intent.putExtra("titles", "收货地址");				
				startActivityForResult(intent, 555);
				
			}
		});
		c_youhuires.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(NeworderfabuActivity.this, CouponActivity.class);			
				// The coupon list answers with result code 273, which onActivityResult checks
				// together with request code 222.
				startActivityForResult(intent, 222);
			}
		});
		
		c_payres.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				paydilog.show();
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
			public void onClick(View arg0) {
				// Passes the current coordinates, distance and displayed total to PriceActivity.
				// Any field not yet filled is sent as an empty string.
				Intent intent=new Intent(NeworderfabuActivity.this,PriceActivity.class);
				intent.putExtra("fahuolng", fahuolng);
				intent.putExtra("fahuolat", fahuolat);
				intent.putExtra("shoulng", shoulng);
				intent.putExtra("shoulat", shoulat);
				intent.putExtra("distance", gongli);
				intent.putExtra("price", pricetxts.getText().toString());
				intent.putExtra("mai", "1");
				startActivity(intent);
				
			}
		});
		btn_changyongone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both saved-address buttons open the same list in select mode. Only the request
				// code differs: 444 fills the pickup end and 666 fills the delivery end.
				Intent intent=new Intent(NeworderfabuActivity.this, NewmyaddressActivity.class);
				intent.putExtra("isxuan", "yes");
				startActivityForResult(intent, 444);
				
			}
		});
		btn_changyongtwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(NeworderfabuActivity.this, NewmyaddressActivity.class);
				intent.putExtra("isxuan", "yes");
				startActivityForResult(intent, 666);
				
			}
		});
		
	}
	private void upprices() {
		// Total = base price + insured fee (treated as 0 when the box is empty) − coupon. For
		// example, base "12", fee "3" and coupon "5" give 10.0. A negative result is clamped to 0,
		// so a coupon of "20" on the same inputs shows 0.0. The fee box must hold a number,
		// because Double.valueOf throws on other text.
		Double zongjia = Double.valueOf(payprices) + Double.valueOf(xf_number.length() == 0 ? "0" : xf_number.getText().toString()) - 
				 Double.valueOf(coupon_price);
		 zongjia = (zongjia > 0) ? zongjia : 0;
		 pricetxts.setText("" + zongjia);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The coupon's threshold ("full") is compared with the base price plus insured fee, before
		// any discount. With base 12, fee 0 and full 10, a coupon is accepted. With full 15, it is
		// rejected and the coupon fields return to empty and "0".
		if(requestCode==222&&resultCode==273){

			times=data.getStringExtra("times");
			double couponValue=0;
			Double sum = Double.valueOf(payprices) + 
					Double.valueOf(xf_number.length() == 0 ? "0" : xf_number.getText().toString());
			Double full = Double.valueOf(data.getStringExtra("full"));
			if(sum<full){

				toastShort("金额未满"+data.getStringExtra("full")+"元，不能使用该优惠卷");
				iyouhuitxt.setText("请选择");
			    coupon="";
			    coupon_price="0";
			    dai=0;
			    upprices();
			}else{
				iyouhuitxt.setText(data.getStringExtra("price")+"元代金卷");	
				coupon_price = data.getStringExtra("price");
				coupon=data.getStringExtra("id");
				dai=Double.parseDouble(data.getStringExtra("price"));
				daijin=String.valueOf(dai);
				couponValue = Double.parseDouble(data.getStringExtra("price"));
				sum= sum-couponValue;
				// Rounds half-up to two decimals for the display. The upprices call that follows
				// then rewrites pricetxts from the shared fields without that rounding.
				BigDecimal total = new BigDecimal(sum);  
				sum= total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  
				pricetxts.setText(""+sum);
				upprices();
			}
		}
	   // Pickup result from the address editor, which returns "ceng" as the floor. The
	   // saved-address result under code 444 uses "receipt_floor" and "detailed_address" instead,
	   // so each branch reads its own extra names.
	   if(requestCode==111&&resultCode==RESULT_OK){
			deail_address=data.getStringExtra("addressname");
			send_floor=data.getStringExtra("ceng");
			send_name=data.getStringExtra("name");
			send_names=data.getStringExtra("name");
			send_phone=data.getStringExtra("phone");
			send_menpai=data.getStringExtra("menpai");
			send_addressname = data.getStringExtra("address");
			ifahuotxt.setText(data.getStringExtra("address")+" "+send_floor);
			// lat and lng must be numeric strings, since parseDouble throws on null or bad text.
			// The raw strings are also kept in fahuolat and fahuolng, which getprice and addOrder
			// read.
			double lat=Double.parseDouble(data.getStringExtra("lat"));
			double lng=Double.parseDouble(data.getStringExtra("lng"));
			Log.e("发货", data.getStringExtra("lat")+data.getStringExtra("lng"));
			fahuolng=data.getStringExtra("lng");
			fahuolat=data.getStringExtra("lat");
			// The fare is requested on every endpoint change, using whatever the other endpoint
			// holds at that moment, including empty strings if it is not set yet.
			getprice();
			fahuo=new LatLng(lat, lng);			
		}
	   if(requestCode==555&&resultCode==RESULT_OK){
			r_deail_address=data.getStringExtra("addressname");
			receipt_floor=data.getStringExtra("ceng");
			receipt_name=data.getStringExtra("name");
			receipt_name=data.getStringExtra("name");
			
			receipt_phone=data.getStringExtra("phone");
			menpai=data.getStringExtra("menpai");
			receipt_addressname = data.getStringExtra("address");
			
			
			// The delivery label shows the address, then the floor, then the phone on a new line.
			// The same format is used for the saved-address result below.
			ishouhuotxt.setText(data.getStringExtra("address")+" "+receipt_floor+"\n"+receipt_phone);
			double lat=Double.parseDouble(data.getStringExtra("lat"));
			double lng=Double.parseDouble(data.getStringExtra("lng"));
			shoulng=data.getStringExtra("lng");
			shoulat=data.getStringExtra("lat");
			getprice();	
			shouhuo=new LatLng(lat, lng);
		}
	   // Saved pickup address. It fills the same fields as the 111 branch, except that send_menpai
	   // is left unchanged.
	   if(requestCode==444&&resultCode==RESULT_OK){
			deail_address=data.getStringExtra("detailed_address");
			send_name=data.getStringExtra("name");
			send_names=data.getStringExtra("name");	
			send_addressname = data.getStringExtra("address");
			send_floor=data.getStringExtra("receipt_floor");
			send_phone=data.getStringExtra("phone");
			ifahuotxt.setText(data.getStringExtra("address")+" "+send_floor);
			double lat=Double.parseDouble(data.getStringExtra("lat"));
			double lng=Double.parseDouble(data.getStringExtra("lng"));
			Log.e("发货", data.getStringExtra("lat")+data.getStringExtra("lng"));
			fahuolng=data.getStringExtra("lng");
			fahuolat=data.getStringExtra("lat");
			getprice();
			fahuo=new LatLng(lat, lng);				
		}
	   if(requestCode==666&&resultCode==RESULT_OK){
			r_deail_address=data.getStringExtra("detailed_address");
			receipt_name=data.getStringExtra("name");
			receipt_floor=data.getStringExtra("receipt_floor");
			receipt_phone=data.getStringExtra("phone");
			receipt_addressname = data.getStringExtra("address");
			ishouhuotxt.setText(data.getStringExtra("address")+" "+receipt_floor+"\n"+receipt_phone);
			double lat=Double.parseDouble(data.getStringExtra("lat"));
			double lng=Double.parseDouble(data.getStringExtra("lng"));
			shoulng=data.getStringExtra("lng");
			shoulat=data.getStringExtra("lat");
			getprice();	
			shouhuo=new LatLng(lat, lng);
				
		}		
	}
	// 计算金额
	private void getprice() {
		// Requests the fare for the two endpoints with fixed weight "5" and type "1". The response
		// price replaces both payprices and the display, and upprices then reapplies the insured
		// fee and coupon to it.
		String url = AppContext.Interface + "Common/yunfei";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("q_lat", fahuolat);
		map.put("q_long", fahuolng);
		map.put("z_lat", shoulat);
		map.put("z_long", shoulng);
		map.put("we", "5");
		map.put("type", "1");
		// 日志中不输出token
		Map<String, Object> logMap = new HashMap<String, Object>(map);
		logMap.remove("token");
		AppContext.LogInfo("mapsdsadsadsadas", logMap+"");
		aq.progress(setMessageForProgessDialogAdd("加载中...")).ajax(url, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);																		
						AppContext.LogInfo("获取分类2", "" + object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONObject data = object.optJSONObject("data");
								pricetxts.setText(data.optString("price"));				
                                payprices=data.optString("price");
								
								gongli=data.optString("dnce");
								// couponcount must be an integer string, or Integer.valueOf throws
								// inside the callback. The "available" hint is set only when the
								// count is above zero, so an existing label is not cleared when
								// the count is 0.
								int couponcount = Integer.valueOf(data.optString("couponcount"));
								if (couponcount>0) {
									iyouhuitxt.setText(couponcount + "张可用");
									iyouhuitxt.setTextColor(getResources().getColor(R.color.orange));
								}
								upprices();								

							}
						}
					}
				});
	}
	// 广告位
	private void getpicadv(){
				// Loads the banner for slot "2" in the selected city. The image is drawn at 400 by
				// 150, and a click handler opening the link in weburlView is attached only when
				// the response's url is non-empty.
				String url = AppContext.Interface + "Member/getpicav";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("token", PreferenceUtil.getStringValue(this, "token"));
				map.put("id", "2");
				map.put("city", PreferenceUtil.getStringValue(this, "selectcity"));
				aq.progress("正在提交...").ajax(url, map, JSONObject.class,
						new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								super.callback(url, object, status);																		
								AppContext.LogInfo("adv", "" + object);
								if (object != null) {
									if ("1".equals(object.optString("code"))) {
										JSONObject data = object.optJSONObject("data");	
										ImageUtil.loadImageByURL(data.optString("img"), picadv_image, 400, 150, NeworderfabuActivity.this);
										final String link=data.optString("url");
										if(!link.isEmpty()){
											picadv_image.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent=new Intent(NeworderfabuActivity.this, weburlView.class);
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
	// 计算金额2
	private void getprices2() {
		// Loads the category data with type "2" and takes the first "system" entry's "val" as the
		// starting base price. Unlike getprice, it does not call upprices, so the display shows
		// the bare base price until something recomputes it. A non-"1" code shows the server
		// message.
		String url = AppContext.Interface + "Common/getCategory";
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("type", "2");
		aq.progress(setMessageForProgessDialogAdd("加载中...")).ajax(url, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("获取分类", "" + object);
						Log.i("lll", "获取分类++: "+object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONObject data = object.optJSONObject("data");
								JSONArray fenlei = data.optJSONArray("category");
								JSONArray system = data.optJSONArray("system");
								pricetxts.setText(system.optJSONObject(0).optString("val"));		
								payprices=system.optJSONObject(0).optString("val");
								int couponcount = Integer.valueOf(data.optString("couponcount"));
								if (couponcount>0) {
									iyouhuitxt.setText(couponcount + "张可用");
									iyouhuitxt.setTextColor(getResources().getColor(R.color.orange));
								}

							} else {
								toastShort(object.optString("msg"));
							}

						}
					}
				});
	    }
	// 发布订单
	private void addOrder(String fukuans) {
		// Posts a new order. Fixed fields (category, give_time "60", price range, weight "5" and
		// others) are sent together with the addresses, coordinates, remark and the displayed
		// total as pay_price.
		String url = AppContext.Interface + "Order/addOrder";
		Map<String, String> map = new HashMap<String, String>();
	    String payprice = pricetxts.getText().toString().trim();
	    map.put("advance", "0");
	    map.put("category", "食品");
	    map.put("coupon", coupon);
	    map.put("coupon_price", coupon_price);
	    map.put("give_time", "60");
	    map.put("is_sign", "2");
	    map.put("pay_price", payprice);
	    map.put("pay_type", fukuans);
	    map.put("price", "1-500");
	    String send_address_s=deail_address;
	    String receipt_address_s=r_deail_address;
	    String receipt_address=receipt_addressname;
	    String send_address=send_addressname;
	    // Positions are sent as "longitude,latitude", for example "113.7,23.0", built from the raw
	    // strings even when they are still empty.
	    String receipt_position=shoulng+","+shoulat;
	    String send_position=fahuolng+","+fahuolat;
		// 预备信息
		String small_price = xf_number.getText().toString().trim();

		// 前-------验证//
		// 发货经纬度
		if (("".equals(fahuolat)) || ("".equals(fahuolng)) | 
				(fahuolat == null) | (fahuolng == null)) {
			toastShort("请选择发货地址!");
			return;
		}
		// 收货详细地址
			if (("".equals(receipt_address)) || receipt_address == null) {
			toastShort("请选择收货地址!");
			return;
		}
		// 收货经纬度
		if (("".equals(shoulat)) || ("".equals(shoulng)) | 
				(shoulat == null) | (shoulng == null)) {
			toastShort("请选择收货地址!");
			return;
		}
		// 发货详细地址
		if (("".equals(send_address)) || send_address == null) {
			toastShort("请选择发货地址!");
			return;
		}	
         // An empty payment code ends here by opening the dialog, so every request that is
         // actually sent has passed the address checks and carries a code from the dialog.
         if ("".equals(fukuans)||fukuans == null) {
 			paydilog.show();
 			return;
 		}	
		// 添加信息
		if (("".equals(receipt_address_s)) || receipt_address_s == null) {
			map.put("receipt_address_s", "");
		} else {
			map.put("receipt_address_s", receipt_address_s);
		}
		if (("".equals(send_address_s)) || send_address_s == null) {
			map.put("send_address_s", "");
		} else {
			map.put("send_address_s", send_address_s);
		}
		if (("".equals(receipt_address)) || receipt_address == null) {
			map.put("receipt_address", "");
		} else {
			map.put("receipt_address", receipt_address);
		}
		if (("".equals(receipt_floor)) || receipt_floor == null) {
			map.put("receipt_floor", "");
		} else {
			map.put("receipt_floor", receipt_floor);
		}
		if (("".equals(receipt_name)) || receipt_name == null) {
			map.put("receipt_name", "");
		} else {
			map.put("receipt_name", receipt_name);
		}
		if (("".equals(receipt_phone)) || receipt_phone == null) {
			map.put("receipt_phone", "");
		} else {
			map.put("receipt_phone", receipt_phone);
		}
		if (("".equals(receipt_position)) || receipt_position == null) {
			map.put("receipt_position", "");
		} else {
			map.put("receipt_position", receipt_position);
		}
		map.put("remarks", ed_beizhus.getText().toString().trim());
		if (("".equals(send_address)) || send_address == null) {
			map.put("send_address", "");
		} else {
			map.put("send_address", send_address);
		}
		if (("".equals(send_floor)) || send_floor == null) {
			map.put("send_floor", "");
		} else {
			map.put("send_floor", send_floor);
		}
		if (("".equals(send_name)) || send_name == null) {
			map.put("send_name", "");
		} else {
			map.put("send_name", send_name);
		}
		if (("".equals(send_phone)) || send_phone == null) {
			map.put("send_phone", "");
		} else {
			map.put("send_phone", send_phone);
		}
		map.put("send_position", send_position);
		if (("".equals(small_price)) || small_price == null) {
			map.put("small_price", "");
		} else {
			map.put("small_price", small_price);
		}
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("type", "1");
		map.put("category_type", "1");
		map.put("weight", "5");
		map.put("scity", PreferenceUtil.getStringValue(this, "selectcity"));
		// 日志中不输出token
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Log.e("589", "发布订单11: "+logMap);
		AppContext.LogInfo("map", "" + logMap);
		aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(url, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("发布订单", "" + object);
						Log.e("589", "发布订单js++: "+object);
						if (object != null) {
							JSONObject data = object.optJSONObject("data");
							// On success, the payment route follows the pay_type field set by the
							// dialog. "3" is balance, "1" is Alipay, and any other value goes to
							// WeChat with the server's order number and pay_price.
							if ("1".equals(object.optString("code"))) {
								if("3".equals(pay_type)){
									moneyPay(data.optString("order_number"));
								}else if("1".equals(pay_type)){
									aliPay(data.optString("order_number"),data.optString("pay_price"));
								}else{
									weixinPay(data.optString("order_number"),data.optString("pay_price"));
								}
							} else if("-2".equals(object.optString("code"))){
								//token失效
								NeworderfabuActivity.this.setSaveData("token", "");
								PreferenceUtil.setBooleanValue(NeworderfabuActivity.this, "isLogin", false);
								Intent intent = new Intent(NeworderfabuActivity.this, LoginActivity.class);
								intent.putExtra("login", "false");
								startActivity(intent);
								NeworderfabuActivity.this.finish();
								
							}else {
								toastShort(object.optString("msg"));
							}
						}

					}
				});
	}
	// 余额支付
		private void moneyPay(final String order_number) {
			// Pays the order from the account balance. On success it moves to the order detail
			// screen with the order number and "istypes" "2", and finishes this screen.
			String url = AppContext.Interface + "Order/moneyPay";
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", PreferenceUtil.getStringValue(this, "token"));
			map.put("order_number", order_number);
			// 日志中不输出token
			Map<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("token");
			Log.i("ljh", "余额支付++: "+logMap);
			AppContext.LogInfo("map", "" + logMap);
			aq.progress("正在提交...").ajax(url, map,
					JSONObject.class, new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							super.callback(url, object, status);
							AppContext.LogInfo("余额支付", "" + object);
							Log.i("ljh", "余额支付js++: "+object);
							if (object != null) {
								if ("1".equals(object.optString("code"))) {
									JSONObject data = object.optJSONObject("data");
									String address = ishouhuotxt.getText().toString().trim();
									goActivityFinish((new Intent(NeworderfabuActivity.this, NeworderdeailActivity.class)).putExtra("order_number", order_number).putExtra("get_uid_phone", "").putExtra("istypes", "2"));
									// Stores the "shoulng" extra from the intent that launched
									// this screen, not the shoulng field. The value is null if no
									// such extra was given.
									PreferenceUtil.setStringValue(NeworderfabuActivity.this, "alipay_shoulng", getIntent().getStringExtra("shoulng"));
								} else {
									toastShort(object.optString("msg"));
								}
							}

						}
					});
		}
		
	// 微信支付
	private void weixinPay(final String dingdannumber, final String pay_price) {
		// Asks the server to prepare a WeChat payment with pay_type "2". It copies the returned
		// appid, partnerid, prepayid, package, noncestr, timestamp and sign into a PayReq and
		// hands it to the WeChat open SDK.
		String url = AppContext.Interface + "Thirdparty/WeChat_PAOTUI";
		Map<String, String> map = new HashMap<String, String>();
		map.put("pay_type", "2");
		map.put("order_number", dingdannumber);
		map.put("pay_price", pay_price);
		Log.i("ljh", "微信支付++: "+map);
		Log.i("WeChat_PAOTUI", dingdannumber);
		AppContext.LogInfo("map", "" + map);
		aq.progress("正在提交...").ajax(url, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("微信支付", "" + object);
						Log.i("ljh", "微信支付js++: "+object);
						if (object != null) {
							if ("1".equals(object.optString("code"))) {
								JSONObject data = object.optJSONObject("data");
								IWXAPI mWxApi = WXAPIFactory.createWXAPI(NeworderfabuActivity.this, "YOUR_WECHAT_APP_ID", true);
								mWxApi.registerApp("YOUR_WECHAT_APP_ID");
								PayReq request = new PayReq();
								request.appId = data.optString("appid");
								request.partnerId = data.optString("partnerid");
								request.prepayId= data.optString("prepayid");
								request.packageValue = data.optString("package");
								request.nonceStr= data.optString("noncestr");
								request.timeStamp=data.optString("timestamp");
								request.sign= data.optString("sign");
								mWxApi.sendReq(request);
								// The order number, delivery label, phone, coordinates and
								// displayed total are saved to preferences under fabu_ keys after
								// the request is handed over, along with the "con_wx" and "falei"
								// markers.
								PreferenceUtil.setStringValue(NeworderfabuActivity.this, "fabu_order_number", dingdannumber);
								PreferenceUtil.setStringValue(NeworderfabuActivity.this, "fabu_address", ishouhuotxt.getText().toString().trim()); 
								PreferenceUtil.setStringValue(NeworderfabuActivity.this, "fabu_phone", receipt_phone);
								PreferenceUtil.setStringValue(NeworderfabuActivity.this, "fabu_shoulng", shoulng); 
								PreferenceUtil.setStringValue(NeworderfabuActivity.this, "fabu_shoulat", shoulat);
								PreferenceUtil.setStringValue(NeworderfabuActivity.this, "con_wx", "5");
								PreferenceUtil.setStringValue(NeworderfabuActivity.this, "falei", "bm");
								PreferenceUtil.setStringValue(NeworderfabuActivity.this, "fabu_money", pricetxts.getText().toString().trim());
							} else {
								toastShort(object.optString("msg"));
							}
						}

					}
				});
	}
	// 支付宝支付
	private void aliPay(final String order_number, final String pay_price) {
		// Requests Alipay order info from AppContext.AliPay and starts AliPay with the "data"
		// string. The response code is not tested here, so any non-null response shows its message
		// and starts the flow.
		String url =  AppContext.AliPay;
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_number", order_number);
		map.put("pay_price", pay_price);
		Log.i("ljh", "支付宝支付++: "+map);
		AppContext.LogInfo("map", "" + map);
		aq.progress("正在支付...").ajax(url, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						AppContext.LogInfo("支付宝支付", "" + object);
						Log.i("ljh", "支付宝支付js++: "+object);
						if (object != null) {
							final String orderInfo = object.optString("data");
							toastShort(object.optString("msg"));
							new AliPay(NeworderfabuActivity.this, orderInfo);
							// The amount, delivery label, order number, phone and coordinates are
							// saved under alipay_ keys, together with the "alipay" marker "5".
							PreferenceUtil.setStringValue(NeworderfabuActivity.this, "alipay", "5");
							PreferenceUtil.setStringValue(NeworderfabuActivity.this, "money", pricetxts.getText().toString().trim());
							PreferenceUtil.setStringValue(NeworderfabuActivity.this, "alipay_address", ishouhuotxt.getText().toString().trim());
							PreferenceUtil.setStringValue(NeworderfabuActivity.this, "alipay_order_number", order_number);
							PreferenceUtil.setStringValue(NeworderfabuActivity.this, "alipay_phone", receipt_phone);
							PreferenceUtil.setStringValue(NeworderfabuActivity.this, "alipay_shoulng", shoulng); 
							PreferenceUtil.setStringValue(NeworderfabuActivity.this, "alipay_shoulat", shoulat);
						}

					}
				});
	}
	// 保价费的加减
		class OnButtonClickListener implements View.OnClickListener {
			/**
			 * Steps the insured fee by one per press and recomputes the total. An empty fee box
			 * resets num to 0 and shows "0", with no step taken. Otherwise num moves from its last
			 * value: with num 2 and "7" typed into the box, pressing plus shows 3.
			 */
			@Override
			public void onClick(View v) {
				String numString = xf_number.getText().toString();
				// 订单金额
				double pay_prices = Double.parseDouble(payprices);
				if (numString == null || numString.equals("")) {
					num = 0;
					xf_number.setText("0");
				} else {
					if (v.getTag().equals("+")) {
						num++;
						if (num<0) {
							num--;
							Toast.makeText(NeworderfabuActivity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
						} else {
							xf_number.setText(String.valueOf(num));
							if (("".equals(daijin))&&daijin==null) {
								Double sum = Double.valueOf(num + pay_prices);
								BigDecimal total  = new BigDecimal(sum);  
								double rounded= total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
								pricetxts.setText(""+rounded);
							} else {
								// Example: num 3, base 12.5 and dai 5 give 10.5, written to the
								// display after half-up rounding to two decimals. The upprices
								// call below then recomputes the total from the box, payprices and
								// coupon_price and overwrites this text.
								Double sum = Double.valueOf(num + pay_prices-dai);
								BigDecimal total  = new BigDecimal(sum);  
								double rounded= total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
								pricetxts.setText(""+rounded);
							}
							upprices();
						}
					}

					if (v.getTag().equals("-")) {
						// Minus below zero is undone and a toast is shown, so the fee never goes
						// below 0 through these buttons.
						num--;
						if (num < 0) {
							num++;
							Toast.makeText(NeworderfabuActivity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
						} else {
							xf_number.setText(String.valueOf(num));
							if (("".equals(daijin))&&daijin==null) {
								Double sum = Double.valueOf(num + pay_prices);
								BigDecimal total  = new BigDecimal(sum);  
								double rounded= total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
								pricetxts.setText(""+rounded);
							} else {
								Double sum = Double.valueOf(num + pay_prices-dai);
								BigDecimal total  = new BigDecimal(sum);  
								double rounded= total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
								pricetxts.setText(""+rounded);
							}
							upprices();
						}
					}
				}

			}
		}
}
