/*
 * Shows the details of one order. initUI binds the views, takes the order id from the fragment
 * arguments and calls getorderdeail. getorderdeail posts the token and order id to the
 * Order/Order_Details endpoint through aq. On a success code it fills the price, address, contact
 * and status views, loads the order image and keeps its URL. regUIEvent's image click opens that
 * URL in SetShowSelectSingleImageActivity, but only once a response has stored a non-empty URL.
 */
package com.lorlania.paotui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.SetShowSelectSingleImageActivity;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseFragment;
import com.lorlania.paotui.until.ImageUtil;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderdeailtwoFragment extends MyBaseFragment{

	/**
	 * Bound once in initUI; they get their text only in the request callback, so they stay blank
	 * until the response arrives.
	 */
	private TextView peifei,shouhuoaddres,xiaofei,youhuifei,shifufei,quhuoaddres,lx_shouhuo,lx_fahuo,
					beizhus,goods_price,d_danhao,d_paytype,d_huotype,d_status,d_time;
	/**
	 * Order id read from the "id" argument and sent as "order_id"; it must be set before
	 * getorderdeail runs.
	 */
	private String id;
	private ImageView img_orderimg;
	/**
	 * Image URL from the last successful response; it is null before then, which makes image taps
	 * do nothing.
	 */
	private String strorder_img;
	/**
	 * ValidFragment is suppressed because this fragment has no no-argument constructor; the
	 * manager is passed on to MyBaseFragment.
	 */
	@SuppressLint("ValidFragment")
	public OrderdeailtwoFragment(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int setContentView() {
		return R.layout.neworderdeail_twoview;
	}

	/**
	 * Left empty, so Message-driven updates do nothing here.
	 */
	@Override
	public void undateUI(Message msg) {

	}

	/**
	 * Left empty; this fragment loads its data from initUI instead.
	 */
	@Override
	protected void lazyLoad() {

	}

	@Override
	public void initUI() {
		// The fragment must be created with arguments holding "id", since the bundle is read
		// without a null check.
		Bundle bundle=getArguments();

		peifei=(TextView) findViewById(R.id.peifei);//配费
		xiaofei=(TextView) findViewById(R.id.xiaofei);//小费
		youhuifei=(TextView) findViewById(R.id.youhuifei);//优惠费
		shifufei=(TextView) findViewById(R.id.shifufei);//实付费
		quhuoaddres=(TextView) findViewById(R.id.quhuoaddres);//取货地址
		shouhuoaddres=(TextView) findViewById(R.id.shouhuoaddres);//收货地址
		lx_shouhuo=(TextView) findViewById(R.id.lx_shouhuo);//收货人
		lx_fahuo=(TextView) findViewById(R.id.lx_fahuo);//发货人
		beizhus=(TextView) findViewById(R.id.beizhus);//备注
		goods_price=(TextView) findViewById(R.id.goods_price);//物价
		d_danhao=(TextView) findViewById(R.id.d_danhao);//单号
		d_paytype=(TextView) findViewById(R.id.d_paytype);//支付类型
		d_huotype=(TextView) findViewById(R.id.d_huotype);//货物类型
		d_status=(TextView) findViewById(R.id.d_status);//订单状态
		d_time=(TextView) findViewById(R.id.d_time);//下单时间
		img_orderimg=(ImageView) findViewById(R.id.img_orderimg);//订单图片
		// Read before the request below, which sends this value.
		id=bundle.getString("id");

		getorderdeail();
	}

	@Override
	public void regUIEvent() {
		img_orderimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips the tap when no image URL has arrived yet, or when the server sent an
				// empty one.
				if(!"".equals(strorder_img)&&strorder_img!=null){
					Intent intent = new Intent(getActivity(), SetShowSelectSingleImageActivity.class);
					intent.putExtra("path", strorder_img);
					startActivity(intent);	
				}
				
				
			}
		});

	}

	/*
	 * 获取订单详情
	 */
	public void getorderdeail() {
		String url = AppContext.Interface + "Order/Order_Details";
		HashMap<String, String> map = new HashMap<String, String>();
		// The saved login token goes with every request; the server decides whether it is valid.
		map.put("token", PreferenceUtil.getStringValue(getActivity(), "token"));
		map.put("order_id", id);
		showProgressDialog("正在加载...", true);
		// The callback runs on every outcome, so the dialog shown above is dismissed first thing
		// there.
		aq.progress("正在加载...").ajax(url, map, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						super.callback(url, json, status);
						dimissProgressDialog();
						Log.e("589", "订单js++: "+json);
						// A null body, such as after a failed request, leaves the views blank with
						// no message.
						if (json != null) {
							// Only code "1" fills the views; any other code shows the server's
							// "msg" as a short toast.
							if ("1".equals(json.optString("code"))){
								JSONObject object=json.optJSONObject("data");
								// optString gives "" for a missing key, so a missing price shows
								// as just "¥". For example, pprice "8.00" shows "¥8.00" and
								// coupon_price "2" shows "-¥2".
								peifei.setText("¥"+object.optString("pprice"));
								xiaofei.setText("¥"+object.optString("small_price"));
								youhuifei.setText("-¥"+object.optString("coupon_price"));
								shifufei.setText("¥"+object.optString("pay_price"));
								quhuoaddres.setText(object.optString("send_address"));
								shouhuoaddres.setText(object.optString("receipt_address"));
								// Name and phone share one line, split by eight spaces.
								lx_shouhuo.setText(object.optString("receipt_name")+"        "+object.optString("receipt_phone"));
								lx_fahuo.setText(object.optString("send_name")+"        "+object.optString("send_phone"));
								beizhus.setText(object.optString("remarks"));
								
								d_danhao.setText(object.optString("order_number"));
								d_paytype.setText(object.optString("pay_type"));
								d_huotype.setText(object.optString("goods_state"));
								d_status.setText(object.optString("state"));
								d_time.setText(object.optString("time"));
								ImageUtil.loadImageByURL(object.optString("order_img"), img_orderimg, 512, 512, getActivity());
								// Stored after the image load starts, so a later tap opens the
								// same URL.
								strorder_img=object.optString("order_img");
								goods_price.setText(object.optString("goods_price"));
								
							
								
								
							} else {
								showToatWithShort(json.optString("msg"));
							}
						}
					}
				});
	}
}
