/*
 * Drives the order-confirmation screen that takes an order assembled by an earlier screen, lets
 * the user adjust and pay it, and submits it to the server. init() copies the order fields from
 * the launching Intent's extras. The displayed total in tv_xiaofei is recomputed as the quoted
 * pay_price plus the extra amount num minus the coupon value dai, rounded to two decimals. That
 * total is recomputed from three places: the +/- buttons and typing, a coupon picked automatically
 * from Member/myCoupon or returned from CouponActivity, and the pay-type choice in PayDilog.
 * Submitting posts Order/addOrder, whose success response routes to balance, Alipay or WeChat
 * payment according to pay_type. regUIEvent relies on the views that initUI assigns.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.lorlania.library.activity.AppManager;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.PayDilog;
import com.lorlania.paotui.until.PreferenceUtil;
import com.lorlania.paotui.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrderActivity extends MyBaseActivity {

	/**
	 * Goods-payment section: hidden when the Intent's type is "1" and shown otherwise; its
	 * ed_huokuan and state values are sent only for type "2" orders.
	 */
	private LinearLayout ll_huo;

    /**
     * Goods-payment status choice; its listener maps the checked button to state "1", "2" or "3".
     */
    private RadioGroup rg_xuanze;
    private RadioButton btn_yifu;
    private RadioButton btn_weifu;
    private RadioButton btn_bushou;


    /**
     * tv_pon shows the discount text for the applied coupon and is blanked when a coupon is
     * refused.
     */
    private TextView tv_pay, tv_pon;
	/**
	 * Click handler calls addOrder, after a goods-amount check for type "2" orders.
	 */
	private Button btn_cancel;


	private RelativeLayout rl_youhui;
	private TextView tv_youhui;
	/**
	 * Displayed payable total; addOrder sends its text as pay_price, and each payment path stores
	 * or forwards it as the money amount.
	 */
	private TextView tv_xiaofei;

	// 物品金额
	private EditText ed_number;
	/**
	 * Tapping this row opens the pay-type dialog.
	 */
	private RelativeLayout rl_pay;
	// 货款金额
	private EditText ed_huokuan;
	/**
	 * Extra whole amount added to the total; mirrors ed_number and is kept at zero or above by the
	 * listeners' checks.
	 */
	int num = 0;

	/**
	 * Coupon id and face value sent with the order; both stay empty when no coupon applies.
	 */
	private String coupon = "";
	private String coupon_price = "";

	// 自送/免送的参数
	// 发货地址
	private String send_address = "";
	// 收货地址
	private String receipt_address = "";
	// 物品类型（id）
	private String category = "";
	// 物品金额
	private String price = "";
	// 物品重量(kg)
	private String weight = "";
	// 物品数量
	private String small_price = "";
	// 备注
	private String remarks = "";
	// 支付方式（1:支付宝支付,2:微信支付,3:余额支付）
	private String pay_type = "2";
	// 支付价格
	private String pay_price = "";
	// 配送人所的位置经纬度
	private String send_position = "";
	// 配送人到送货人的位置经纬度
	private String receipt_position = "";
	// 取货楼层
	private String send_floor = "";
	// 取货姓名
	private String send_name = "";
	// 取货电话
	private String send_phone = "";
	// 收货楼层
	private String receipt_floor = "";
	// 收货姓名
	private String receipt_name = "";
	// 收货电话
	private String receipt_phone = "";
	// 送货时间
	private String give_time = "60";

	//代金额
	private String daijin = "";
	/**
	 * Coupon face value, subtracted when the extra amount changes. Set when a coupon comes back
	 * from CouponActivity or is picked automatically, and reset to 0 when a coupon is refused.
	 */
	private double dai ;
	// 货款价格参数
    private String state = "2";
    /**
     * Bottom sheet for choosing the payment method; its callback stores the choice in pay_type and
     * relabels tv_pay.
     */
    private PayDilog dilog;

	@Override
	public void initUI() {
		setMyTitle("确认订单");


		AppManager.getAppManager().addActivity(this);
		// Static reference read from the WeChat pay entry activity; onDestroy clears it so the
		// static field does not hold a destroyed screen.
		WXPayEntryActivity.confirmOrderActivity = this;
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		// 支付方式
		tv_pay = (TextView) viewId(R.id.tv_pay);

		tv_pon = (TextView) viewId(R.id.tv_pon);

		// 提交订单
		btn_cancel = (Button) viewId(R.id.btn_cancel);

		// 优惠卷
		rl_youhui = (RelativeLayout) viewId(R.id.rl_youhui);
		tv_youhui = (TextView) viewId(R.id.tv_youhui);

		// 消费金额
		tv_xiaofei = (TextView) viewId(R.id.tv_xiaofei);

		img_jian = (ImageView) viewId(R.id.img_jian);
		img_jia = (ImageView) viewId(R.id.img_jia);
        // The tags let a single OnButtonClickListener class tell the minus and plus buttons apart.
        img_jian.setTag("-");
        img_jia.setTag("+");
		img_jian.setOnClickListener(new OnButtonClickListener());
		img_jia.setOnClickListener(new OnButtonClickListener());
		// 物品金额
		ed_number = (EditText) viewId(R.id.ed_number);
		// Every edit of the extra amount recomputes the total through afterTextChanged.
		ed_number.addTextChangedListener(new OnTextChangeListener());
		// 支付方式
		rl_pay = (RelativeLayout) viewId(R.id.rl_pay);
		ed_huokuan = (EditText) viewId(R.id.ed_huokuan);

        rg_xuanze = (RadioGroup) viewId(R.id.rg_xuanze);
        btn_yifu = (RadioButton) viewId(R.id.btn_yifu);

        btn_weifu = (RadioButton) viewId(R.id.btn_weifu);
        btn_bushou = (RadioButton) viewId(R.id.btn_bushou);
        ll_huo = (LinearLayout) viewId(R.id.ll_huo);
        // 获取传过来的参数
		init();

		dilog = new PayDilog(this, new PayDilog.ExitCallback() {
            @Override
            public void exitApp(String pay_types) {
                // "1" means Alipay and "3" balance; any other value is labelled WeChat, matching
                // addOrder, which also sends every other code to weixinPay.
                pay_type = pay_types;

                if("1".equals(pay_type)){
                    Drawable leftDrawable = getResources().getDrawable(R.mipmap.fb_alipay);
                    // setCompoundDrawables draws nothing unless the drawable already has bounds,
                    // so they are set to its intrinsic minimum size.
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    tv_pay.setCompoundDrawables(leftDrawable, null, null, null);
                    tv_pay.setText("支付宝支付");


                }
                else if ("3".equals(pay_type)){
                    Drawable leftDrawable = getResources().getDrawable(R.mipmap.icon_yue);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    tv_pay.setCompoundDrawables(leftDrawable, null, null, null);
                    tv_pay.setText("余额支付");
                }
                else {
                    Drawable leftDrawable = getResources().getDrawable(R.mipmap.fb_wechat);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    tv_pay.setCompoundDrawables(leftDrawable, null, null, null);
                    tv_pay.setText("微信支付");
                }
            }
        });
		// Makes the dialog span the full display width and sit at the bottom, with a slide
		// animation and a transparent window background.
		Window window = dilog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.take_photo_anim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		wlp.width = d.getWidth();

		wlp.gravity = Gravity.BOTTOM;

		if (wlp.gravity == Gravity.BOTTOM)
			wlp.y = 0;
		window.setAttributes(wlp);


		// 获取优惠卷
		myCoupon(page);
	}

	@Override
	public void regUIEvent() {
		// 提交订单
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "2" orders carry a goods amount, so submission is blocked while ed_huokuan
				// is empty; other types submit at once.
				if ("2".equals(getIntent().getStringExtra("type"))) {
					if ("".equals(ed_huokuan.getText().toString())) {
						toastShort("请输入货款");
					} else {
						addOrder();

					}
				} else {

					addOrder();

				}
			}

		});
		// 选择优惠卷
		rl_youhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 111 is matched in onActivityResult together with result code 273.
				Intent intent = new Intent(ConfirmOrderActivity.this, CouponActivity.class);
				// 111请求码
				startActivityForResult(intent, 111);
			}
		});
		rl_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dilog.show();
			}
		});
        rg_xuanze.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The mapping is btn_bushou to "3", btn_weifu to "2" and btn_yifu to "1"; addOrder
                // sends it as goods_state only for type "2".
                switch (checkedId){
					case R.id.btn_bushou:

						state = "3";
						break;
					case R.id.btn_weifu:

						state = "2";
						break;
					case R.id.btn_yifu:

						state = "1";
						break;
                }
            }
        });

	}

	/**
	 * 获取传过来的参数
	 */
	private void init() {

		// 发送地址名称
		send_address = getIntent().getStringExtra("send_address");
		// Each field is overwritten by its extra, so a missing extra leaves null, even for
		// give_time, whose default was "60".
		receipt_address = getIntent().getStringExtra("receipt_address");

		// 物品类型
		category = getIntent().getStringExtra("category");
		// 物品金额
		price = getIntent().getStringExtra("price");
		// 物品重量(kg)
		weight = getIntent().getStringExtra("weight");
		// 物品价格(价格,数量)
		small_price = ed_number.getText().toString().trim();
		// 备注
		remarks = getIntent().getStringExtra("remarks");
		// 支付价格
		pay_price = getIntent().getStringExtra("pay_price");
		// 配送人所的位置经纬度
		send_position = getIntent().getStringExtra("send_position");
		// 配送人到送货人的位置经纬度
		receipt_position = getIntent().getStringExtra("receipt_position");
		// 取货楼层
		send_floor = getIntent().getStringExtra("send_floor");
		// 取货姓名
		send_name = getIntent().getStringExtra("send_name");
		// 取货电话
		send_phone = getIntent().getStringExtra("send_phone");
		// 收货楼层
		receipt_floor = getIntent().getStringExtra("receipt_floor");
		// 收货姓名
		receipt_name = getIntent().getStringExtra("receipt_name");
		// 收货电话
		receipt_phone = getIntent().getStringExtra("receipt_phone");
		// 送货时间
		give_time = getIntent().getStringExtra("give_time");

		// Only type "1" hides the goods section; any other value, including a missing type, shows
		// it.
		if ("1".equals(getIntent().getStringExtra("type"))) {

			ll_huo.setVisibility(View.GONE);
		} else {

			ll_huo.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 发表订单
	 */

	private void addOrder() {
		// Re-read here because the user may have changed the extra amount since init captured it.
		small_price = ed_number.getText().toString().trim();
		String url = AppContext.Interface + "Order/addOrder";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("advance", "0");
		// The null check runs second, which is still safe because "".equals(null) is false; both
		// null and empty end up sent as "".
		if (!"".equals(category) && category != null) {

			map.put("category", category);
		} else {

			map.put("category", "");
		}

		map.put("coupon", coupon);
		map.put("coupon_price", coupon_price);
		map.put("give_time", give_time);
		map.put("is_sign", "2");
		if (!"".equals(pay_price) && pay_price != null) {

			// When a quote exists, the displayed total (quote + extra − coupon) is sent rather
			// than the original quote; e.g. quote 30, extra 2, coupon 5 sends "27.0".
			map.put("pay_price", tv_xiaofei.getText().toString().trim());
		} else {

			map.put("pay_price", "");
		}

		map.put("pay_type", pay_type);
		map.put("price", price);

		if (!"".equals(receipt_address) && receipt_address != null) {

			map.put("receipt_address", receipt_address);
		} else {

			map.put("receipt_address", "");
		}
		if (!"".equals(receipt_floor) && receipt_floor != null) {

			map.put("receipt_floor", receipt_floor);
		} else {

			map.put("receipt_floor", "");
		}
		if (!"".equals(receipt_name) && receipt_name != null) {

			map.put("receipt_name", receipt_name);
		} else {

			map.put("receipt_name", "");
		}
		if (!"".equals(receipt_phone) && receipt_phone != null) {

			map.put("receipt_phone", receipt_phone);
		} else {

			map.put("receipt_phone", "");
		}
		if (!"".equals(receipt_position) && receipt_position != null) {

			map.put("receipt_position", receipt_position);
		} else {

			map.put("receipt_position", "");
		}
		map.put("remarks", remarks);

		if (!"".equals(send_address) && send_address != null) {

			map.put("send_address", send_address);
		} else {

			// An empty or missing send address falls back to fixed text, as does the sender name
			// below; the other address fields fall back to "".
			map.put("send_address", "默认就近购买");
		}
		if (!"".equals(send_floor) && send_floor != null) {

			map.put("send_floor", send_floor);
		} else {

			map.put("send_floor", "");
		}
		if (!"".equals(send_name) && send_name != null) {

			map.put("send_name", send_name);
		} else {

			map.put("send_name", "就近购买，无发货人");
		}
		if (!"".equals(send_phone) && send_phone != null) {

			map.put("send_phone", send_phone);
		} else {

			map.put("send_phone", "");
		}
		map.put("send_position", send_position);

		if (!"".equals(small_price) && small_price != null) {

			map.put("small_price", small_price);
		} else {

			map.put("small_price", "");
		}

		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("type", getIntent().getStringExtra("type"));
		map.put("category_type", getIntent().getStringExtra("category_type"));

		map.put("weight", weight);
		// goods_money and goods_state are added only for type "2" orders, matching the check in
		// the submit handler.
		if ("2"
				.equals(getIntent().getStringExtra("type"))) {
			map.put("goods_money",ed_huokuan.getText().toString());
			map.put("goods_state",state);

		}

		// 日志中不输出token
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Log.e("589","发布订单11: "+logMap);

		AppContext.LogInfo("map", logMap + "");
		// On code "1" the server's order_number drives payment. Code "-2" clears the stored token
		// and login flag, then opens LoginActivity and finishes. Any other code shows msg, and a
		// null response does nothing here.
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, final JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("发布订单", object + "");
				Log.e("589","发布订单js++: "+object);
				if (object != null) {
					JSONObject data = object.optJSONObject("data");
					// 成功
					if ("1".equals(object.optString("code"))) {
						toastShort(object.optString("msg"));

						if ("3".equals(pay_type)) {

							// Balance payment needs only the order number, while WeChat and Alipay
							// use the server's pay_price rather than the displayed total.
							moneyPay(data.optString("order_number"));
						} else {
							if ("1".equals(pay_type)) {

								aliPay(data.optString("order_number"), data.optString("pay_price"));
							} else {

								weixinPay(data.optString("order_number"), data.optString("pay_price"));
							}

						}

					} else if ("-2".equals(object.optString("code"))) {

						setSaveData("token", "");
						PreferenceUtil.setBooleanValue(ConfirmOrderActivity.this, "isLogin", false);
						Intent intent = new Intent(ConfirmOrderActivity.this, LoginActivity.class);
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
	 * 余额支付
	 */
	private void moneyPay(final String order_number) {
		// Charges the order to the account balance by posting the token and order number to
		// Order/moneyPay.
		String url = AppContext.Interface + "Order/moneyPay";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("order_number", order_number);
		// 日志中不输出token
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Log.i("ljh", "余额支付++: " + logMap);
		AppContext.LogInfo("map", logMap + "");
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, final JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("余额支付", object + "");
				Log.i("ljh", "余额支付js++: " + object);
				if (object != null) {

					// 成功
					if ("1".equals(object.optString("code"))) {

						JSONObject data = object.optJSONObject("data");

						// On success opens PublishActivity with the order number, receipt address
						// and phone, displayed total and the shoulng/shoulat extras passed
						// through.
						goActivityFinish(
								new Intent(ConfirmOrderActivity.this, PublishActivity.class)
										.putExtra("order_number", order_number)
										.putExtra("address", receipt_address)
										.putExtra("phone", receipt_phone)

										.putExtra("money", tv_xiaofei.getText().toString().trim())

										.putExtra("shoulng", getIntent().getStringExtra("shoulng"))
										.putExtra("shoulat", getIntent().getStringExtra("shoulat"))

						);
						PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "alipay_shoulng",
								getIntent().getStringExtra("shoulng"));

					} else {
						toastShort(object.optString("msg"));

					}

				}
			}
		});

	}

	/**
	 * 微信支付
	 * 
	 * @param dingdannumber
	 * @param pay_price
	 */
	private void weixinPay(final String dingdannumber, String pay_price) {
		// Asks the server for WeChat prepay parameters, then launches the WeChat payment itself.
		String url = AppContext.Interface + "Thirdparty/WeChat_PAOTUI";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pay_type", "2");
		map.put("order_number", dingdannumber);
		map.put("pay_price", pay_price);
		Log.i("ljh", "微信支付++: " + map);
		Log.i("WeChat_PAOTUI", dingdannumber);
		AppContext.LogInfo("map", map + "");
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, final JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("微信支付", object + "");
				Log.i("ljh", "微信支付js++: " + object);
				if (object != null) {

					// 成功
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");

						// The API is created and registered before sendReq, and every PayReq field
						// is copied from the server's data object by its key.
						IWXAPI mWxApi = WXAPIFactory.createWXAPI(ConfirmOrderActivity.this,
								"YOUR_WECHAT_APP_ID", true);
						mWxApi.registerApp("YOUR_WECHAT_APP_ID");
						PayReq request = new PayReq();
						request.appId = data.optString("appid");
						request.partnerId = data.optString("partnerid");
						request.prepayId = data.optString("prepayid");
						request.packageValue = data.optString("package");
						request.nonceStr = data.optString("noncestr");
						request.timeStamp = data.optString("timestamp");
						request.sign = data.optString("sign");
						mWxApi.sendReq(request);

						// This callback does not learn the payment outcome, so the order details
						// are kept in preferences under fabu_* keys, with con_wx set to "5".
						PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "fabu_order_number", dingdannumber);

						PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "fabu_address", receipt_address);

						PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "fabu_phone", receipt_phone);
						PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "fabu_shoulng",
								getIntent().getStringExtra("shoulng"));

						PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "fabu_shoulat",
								getIntent().getStringExtra("shoulat"));

						PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "con_wx", "5");
						PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "fabu_money",
								tv_xiaofei.getText().toString().trim());

					} else {
						toastShort(object.optString("msg"));

					}

				}
			}
		});

	}

	/**
	 * 支付宝支付
	 * 
	 * @param order_number
	 * @param pay_price
	 */
	private void aliPay(final String order_number, String pay_price) {
		// Posts the order number and price to the Alipay endpoint.
		String url = AppContext.AliPay;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_number", order_number);
		map.put("pay_price", pay_price);
		Log.i("ljh", "支付宝支付++: " + map);
		AppContext.LogInfo("map", map + "");
		aq.progress("正在支付...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, final JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("支付宝支付", object + "");
				Log.i("ljh", "支付宝支付js++: " + object);
				if (object != null) {

					// Every non-null response shows msg and hands its data string to AliPay. The
					// order details are stored under alipay_* keys, and the displayed total goes
					// under money.
					toastShort(object.optString("msg"));

					new AliPay(ConfirmOrderActivity.this, object.optString("data"));

					PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "alipay", "5");
					PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "money",
							tv_xiaofei.getText().toString().trim());
					PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "alipay_address", receipt_address);

					PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "alipay_order_number", order_number);

					PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "alipay_phone", receipt_phone);
					PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "alipay_shoulng",
							getIntent().getStringExtra("shoulng"));

					PreferenceUtil.setStringValue(ConfirmOrderActivity.this, "alipay_shoulat",
							getIntent().getStringExtra("shoulat"));

				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 273 is the result code CouponActivity returns with a chosen coupon; other results leave
		// the current coupon unchanged.
		if (requestCode == 111 && resultCode == 273) {
			times = data.getStringExtra("times");
			// The threshold is checked against the quote alone, without num. E.g. quote 30 with
			// full 50 is refused and the total becomes 30 + num; with full 20 it is accepted.
			Double sum = Double.valueOf(getIntent().getStringExtra("pay_price"));
			Double full = Double.valueOf(data.getStringExtra("full"));
			if (sum < full) {
				toastShort("金额未满" + data.getStringExtra("full") + "元，不能使用该优惠卷");

				tv_youhui.setText("请选择");
				coupon = "";
				coupon_price = "";
				dai = 0;
				// BigDecimal of the double is rounded HALF_UP to two places and turned back into a
				// double, so 32 displays as "32.0", not "32.00".
				tv_xiaofei.setText(new BigDecimal(sum + num).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
				tv_pon.setText("");
			} else {
				tv_youhui.setText(data.getStringExtra("price") + "元代金卷");
				coupon_price = data.getStringExtra("price");
				coupon = data.getStringExtra("id");
				dai=Double.parseDouble(data.getStringExtra("price"));

				// Kept as text, e.g. "5.0", alongside the numeric dai.
				daijin=String.valueOf(dai);
				double couponValue = Double.parseDouble(data.getStringExtra("price"));
				// Worked: quote 30, num 2, coupon 5 gives 27.0, and tv_pon reads the discount of
				// 5.
				Double sums = sum + num - couponValue;
				BigDecimal total = new BigDecimal(sums);
				double rounded = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				tv_xiaofei.setText(rounded + "");
				tv_pon.setText("已优惠" + data.getStringExtra("price") + "元");
			}

		}

	}

	class OnTextChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String numString = s.toString();
			// Empty text resets num to 0, and the total then holds no extra amount.
			if (null != numString && !numString.equals("")) {
				// Integer.parseInt throws on text that is not a plain integer, such as one with a
				// decimal point or beyond int range.
				int numInt = Integer.parseInt(numString);
				// A negative value only shows a toast, and num and the total keep their previous
				// values.
				if (numInt < 0) {
					Toast.makeText(ConfirmOrderActivity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
				} else {
					// Keeps the cursor at the end, since the +/- buttons replace the whole text
					// with setText.
					ed_number.setSelection(ed_number.getText().toString().length());
					num = numInt;
					if ("".equals(daijin)&&daijin==null) {
						Double sum = Double.valueOf(getIntent().getStringExtra("pay_price")) + num;
						BigDecimal total = new BigDecimal(sum);
						double rounded = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						tv_xiaofei.setText(rounded + "");
					}else {
						// Worked: quote 30, num 3, dai 5 gives 28.0; with no coupon dai is 0 and
						// the result is 33.0.
						Double sum = Double.valueOf(getIntent().getStringExtra("pay_price")) + num - dai;
						BigDecimal total = new BigDecimal(sum);
						double rounded = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						tv_xiaofei.setText(rounded + "");
						
					}
					
				}
			} else {
				// Clearing the field drops the extra amount but keeps the coupon: quote 30 with
				// dai 5 shows 25.0.
				num = 0;
				tv_xiaofei.setText(new BigDecimal(Double.valueOf(getIntent().getStringExtra("pay_price")) - dai).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WXPayEntryActivity.confirmOrderActivity = null;
	}

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_confirm_order;
	}

	/**
	 * Validity text from the last coupon returned by CouponActivity.
	 */
	private String times;
	/**
	 * Coupons parsed from the myCoupon response, in server order; the auto-pick loop scans it.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	private int page = 1;
	
	/**
	 * Posts the token and page number to Member/myCoupon and auto-applies the first coupon whose
	 * threshold the quote exceeds.
	 */
	private void myCoupon(int page) {

		String url = AppContext.Interface + "Member/myCoupon";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("page", page + "");

		// 日志中不输出token
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		AppContext.LogInfo("map", logMap + "");

		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("优惠券", object + "");

				if (object != null) {
					// 成功
					if ("1".equals(object.optString("code"))) {

						JSONArray data = object.optJSONArray("data");

						// The quoted total shows until a coupon below applies; an empty list skips both
						// loops and keeps it.
						tv_xiaofei.setText(pay_price);
						// Each coupon's id, cid, price, threshold and validity times are copied
						// into a map.
						for (int i = 0; i < data.length(); i++) {
							JSONObject data2 = data.optJSONObject(i);

							HashMap<String, String> map = new HashMap<String, String>();

							map.put("id", data2.optString("id"));
							map.put("cid", data2.optString("cid"));
							map.put("price", data2.optString("price"));
							map.put("full", data2.optString("full"));
							map.put("start_time", data2.optString("start_time"));
							map.put("end_time", data2.optString("end_time"));

							arrayList.add(map);
					}
						
						// 自动选用第一张满足金额条件的优惠券
						for (int j = 0; j < arrayList.size(); j++) {
							
							Log.e("12312132", getIntent().getStringExtra("pay_price"));
								// The comparison is strict, so a quote exactly at the threshold is
								// skipped here, whereas a manual pick in onActivityResult accepts
								// it. E.g. quote 20, full 20: no auto-pick, but a manual pick
								// works.
								if (Double.parseDouble(getIntent().getStringExtra("pay_price")) > Double.parseDouble(arrayList.get(j).get("full"))) {

									tv_youhui.setText(arrayList.get(j).get("price") + "元代金卷");
									Double couponValue = Double.valueOf(arrayList.get(j).get("price"));
									dai = couponValue;
									// The auto-picked total ignores num: quote 30, coupon 5 shows
									// 25.0.
									Double sums = Double.valueOf(getIntent().getStringExtra("pay_price")) - couponValue;
									BigDecimal total = new BigDecimal(sums);
									double rounded = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
									tv_xiaofei.setText(rounded + "");
									
									coupon = arrayList.get(j).get("id");
									tv_pon.setText("已优惠" + arrayList.get(j).get("price") + "元");
									coupon_price = arrayList.get(j).get("price");

									break;
									
								} else {
									// After the last coupon fails the threshold, the quote is
									// shown again and the coupon label resets.
									if (j + 1 == arrayList.size()) {
										tv_xiaofei.setText(getIntent().getStringExtra("pay_price"));
										tv_youhui.setText("请选择");
									}

								}
							

						}

					} else {

						// On a non-success code the message is shown and the plain quote is
						// displayed.
						toastShort(object.optString("msg"));
						tv_xiaofei.setText(pay_price);
					}
				}
			}
		});
	}

	/**
	 * Each tap moves num by one in the direction given by the tag and writes it back to ed_number.
	 */
	class OnButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String numString = ed_number.getText().toString();
			// With an empty field a tap just writes "0", without stepping.
			if (null != numString && !numString.equals("")) {
				if (v.getTag().equals("+")) {
					num = num + 1;
					// num can only turn negative here by int overflow past Integer.MAX_VALUE, and
					// the step is then undone.
					if (num < 0) {
						num = num - 1;
						Toast.makeText(ConfirmOrderActivity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
					} else {
						// setText also fires afterTextChanged, which computes the same total
						// again.
						ed_number.setText(String.valueOf(num));
						if ("".equals(daijin)&&daijin==null) {
							Double sum = Double.valueOf(getIntent().getStringExtra("pay_price")) + num;
							BigDecimal total = new BigDecimal(sum);
							double rounded = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							tv_xiaofei.setText(rounded + "");
						}else {
							Double sum = Double.valueOf(getIntent().getStringExtra("pay_price")) + num - dai;
							BigDecimal total = new BigDecimal(sum);
							double rounded = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							tv_xiaofei.setText(rounded + "");
							
						}
						
					}
				} else if (v.getTag().equals("-")) {
					num = num - 1;
					// Pressing minus at 0 gives -1, which is undone with a toast, so num stays 0.
					if (num < 0) {
						num = num + 1;
						Toast.makeText(ConfirmOrderActivity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();

					} else {
						ed_number.setText(String.valueOf(num));
						
						if ("".equals(daijin)&&daijin==null) {
							Double sum = Double.valueOf(getIntent().getStringExtra("pay_price")) + num;
							BigDecimal total = new BigDecimal(sum);
							double rounded = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							tv_xiaofei.setText(rounded + "");
						}else {
							Double sum = Double.valueOf(getIntent().getStringExtra("pay_price")) + num - dai;
							BigDecimal total = new BigDecimal(sum);
							double rounded = total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							tv_xiaofei.setText(rounded + "");
							
						}
						
					}
				}
			} else {
				num = 0;
				ed_number.setText("" + num);
			}
		}
	}

	/**
	 * Minus and plus buttons, bound and tagged in initUI.
	 */
	private ImageView img_jian;
	private ImageView img_jia;
}
