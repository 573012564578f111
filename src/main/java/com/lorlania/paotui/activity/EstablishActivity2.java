/*
 * Builds one errand order row, prices it from server data, submits it as a batch order and starts
 * payment. initUI inflates the row, tags its view with an integer position and stores its order
 * map under the btn_pos view tag, so the row listeners, onActivityResult, updatepricetxt and both
 * getData methods read and write the same map. Picking an address comes back through
 * onActivityResult, which posts both points to the freight endpoint in yunfei; its reply, plus the
 * tip, coupon and insurance entries, is folded into pay_price by updatepricetxt. Either submit
 * button serialises row maps for batchaddOrder, which routes the returned order number to Alipay,
 * WeChat or balance payment by pay_type. The fields ortype, baojia, julistr, mode and tag carry
 * state between these asynchronous steps.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.mapapi.model.LatLng;
import com.lorlania.library.activity.AppManager;
import com.lorlania.library.toolkit.TextUtil;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.dialog.ZhifuDilog;
import com.lorlania.paotui.until.PreferenceUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Helpers such as viewId, getSaveData, setSaveData, toastShort and setMyTitle come from
 * MyBaseActivity; getSaveData keys like lat, lon, pinlei, name, phone and token feed the sender
 * side of the order and the session.
 */
public class EstablishActivity2 extends MyBaseActivity {

	/**
	 * Holds the order row views; each child is tagged with its Integer position and carries its
	 * order map under the btn_pos tag.
	 */
	private LinearLayout ll_add_item;
	private ZhifuDilog payDialog;
	/**
	 * Integer tag of the row paid through its own button; removeViewByTags removes that row after
	 * a payment succeeds and resets this to null, while null makes the success handlers clear
	 * every row.
	 */
	private Integer tag;
	/**
	 * lat and lng start empty and seed the first address picker; address_name and deail_address
	 * remember the last picked address for the next picker launch; baojia is the insurance amount
	 * from getCategory and julistr the distance string from yunfei, all kept as strings and parsed
	 * where used.
	 */
	private String lat = "", lng = "", address_name = "", deail_address = "",
			baojia = "0", julistr = "0", ortype = "1";// 1是送货。2是帮取
	private HashMap<String, Object> Couponobj = new HashMap<String, Object>();
	/**
	 * -1 until a picker is opened; 1 marks the contact list and 2 the address map, and
	 * onActivityResult reads it to know which extras the returned Intent carries.
	 */
	private int mode = -1;
	private RadioGroup rg_all_but;
	private View view1, view2;
	/**
	 * Base freight used by getOrderFreight and written into the row's w_price entry as its string
	 * form, e.g. 0.0 becomes "0.0".
	 */
	private double base_price;
	private TextView ed_shou_address;
	private HashMap<String, Object> currentData1;
	private TextView txtadresss;// 显示送货还是帮取的字和颜色

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		AppManager.getAppManager().addActivity(this);
		setMyTitle("创建订单");
		ll_add_item = (LinearLayout) viewId(R.id.ll_add_item);
		rg_all_but = (RadioGroup) viewId(R.id.rg_all_but);
		view1 = viewId(R.id.view1);
		view2 = viewId(R.id.view2);

		// Clearing first makes poi below evaluate to 0, so the single row is tagged 0, which
		// regUIEvent and getprices2 look up with findViewWithTag(0).
		ll_add_item.removeAllViews();
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		aq.id(R.id.tv_right_text).visibility(View.VISIBLE)
				.text("确认下单");
		// The reply is handled in a callback that looks up the row tagged 0, so it depends on the
		// row added at the end of this method already being in the list.
		getprices2();
		findViewById(R.id.rl_add).setVisibility(View.GONE);
		// Order map for this row; the listeners below capture it and it is also stored under the
		// btn_pos tag, so both refer to the same instance and an edit through either is seen by
		// the other.
		final HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("send_address", getSaveData("address"));
		data.put("category", getSaveData("pinlei"));
		// The same four category names switch yunfei's type to 2 and getOrderFreight to its
		// stepped table; here they set category_type 2, any other category 1.
		if ("食品小吃".equals(getSaveData("pinlei"))
				|| "便利店".equals(getSaveData("pinlei"))
				|| "饮料".equals(getSaveData("pinlei"))
				|| "水果生鲜".equals(getSaveData("pinlei"))) {
			data.put("category_type", "2");
		} else {
			data.put("category_type", "1");

		}
		data.put("price", "50元以下");
		data.put("weight", "5");
		// zong_price, small_price, coupon_price and insured must all be present before
		// updatepricetxt runs, since it parses each with Double.valueOf; this method supplies a
		// starting value for each before the row is added.
		data.put("zong_price", "0");
		data.put("pay_price", "0");
		// ortype is copied when the row is built; regUIEvent rewrites this entry when the
		// send/pickup switch changes.
		data.put("ortype", ortype);
		data.put("coupon", "0");
		data.put("coupon_price", "0");
		data.put("w_price", base_price + "");
		data.put("type", "2");
		data.put("advance", "1");
		// Positions are stored as "lng,lat"; readers split on the comma and take index 0 as
		// longitude and index 1 as latitude.
		data.put("send_position", getSaveData("lon") + "," + getSaveData("lat"));
		data.put("send_floor", getSaveData("deaddress"));
		data.put("send_name", getSaveData("name"));
		data.put("send_phone", getSaveData("phone"));
		data.put("receipt_name", "");
		data.put("addressname", "");
		data.put("receipt_phone", "");
		data.put("scity", PreferenceUtil.getStringValue(this, "PTcity"));

		// Also the base of the request codes: poi for address pickers and poi + 200 for coupons,
		// so with poi 0 the codes are 0 and 200.
		final int poi = ll_add_item.getChildCount();

		final View convertView = LayoutInflater.from(context).inflate(
				R.layout.item_entab, null);

		ed_shou_address = (TextView) convertView
				.findViewById(R.id.ed_shou_address);

		txtadresss = (TextView) convertView.findViewById(R.id.txtadresss);//收货地址和帮取地址

		// 保价协议
		TextView baojia_views = (TextView) convertView
				.findViewById(R.id.baojia_views);
		final EditText ed_address_details = (EditText) convertView
				.findViewById(R.id.ed_address_details);
		final EditText ed_payment_for_goods = (EditText) convertView
				.findViewById(R.id.ed_payment_for_goods); // 货款/商品费用
		final EditText ed_phone = (EditText) convertView.findViewById(R.id.ed_phone);
		EditText text = (EditText) convertView.findViewById(R.id.ed_remark);
		final RadioButton btn_baojia_qi = (RadioButton) convertView
				.findViewById(R.id.btn_baojia_qi);
		// One-element arrays let the anonymous listeners change these values, since captured
		// locals must be final.
		final boolean[] isselectbao = { false };
		final TextView tv_price = (TextView) convertView
				.findViewById(R.id.tv_price);

		final EditText qxf_number = (EditText) convertView
				.findViewById(R.id.qxf_number);

		final ImageView qimg_jia = (ImageView) convertView
				.findViewById(R.id.qimg_jia);
		final ImageView qimg_jian = (ImageView) convertView
				.findViewById(R.id.qimg_jian);
		qimg_jian.setTag("-");
		qimg_jia.setTag("+");
		final int[] num = { 0 };
		// The tip count cannot be typed; only the plus and minus icons change it, which keeps num
		// and the shown text in step.
		qxf_number.setEnabled(false);
		qxf_number.setFocusable(false);
		qxf_number.setKeyListener(null);

		// The delete icon carries its row as its tag, so the handler removes exactly that row;
		// after removal findViewWithTag(0) returns null.
		convertView.findViewById(R.id.img_del).setTag(convertView);
		convertView.findViewById(R.id.img_del).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ll_add_item.removeView((View) v.getTag());
					}
				});

		// 添加优惠卷
		convertView.findViewById(R.id.q_youhuires).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EstablishActivity2.this,
								CouponActivity.class);
						// Request code poi + 200 lets onActivityResult tell a coupon result from
						// an address result and recover the row tag by subtracting 200.
						startActivityForResult(intent, poi + 200);
					}
				});

		// 查看明细费用

		convertView.findViewById(R.id.mingxifeiy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EstablishActivity2.this,
								PriceActivity.class);
						String shoulng = "", shoulat = "";
						// receipt_position is absent until an address is picked; the empty check
						// alone passes for null, so the null test is what keeps toString from
						// being called on null.
						if (!"".equals(data.get("receipt_position"))
								&& data.get("receipt_position") != null) {
							shoulng = data.get("receipt_position").toString()
									.split(",")[0];
							shoulat = data.get("receipt_position").toString()
									.split(",")[1];
						}

						intent.putExtra("fahuolng", getSaveData("lon")); // 发货lng
						intent.putExtra("fahuolat", getSaveData("lat")); // 发货lat
						intent.putExtra("shoulng", shoulng); // 收货lng
						intent.putExtra("shoulat", shoulat); // 收货lat
						intent.putExtra("distance", julistr); // 里程
						// The displayed row total is passed to the fee detail screen together with
						// both coordinates and the yunfei distance.
						intent.putExtra("price", tv_price.getText().toString());
						intent.putExtra("mai", "1");
						startActivity(intent);
					}
				});

		// 保价协议查看
		baojia_views.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EstablishActivity2.this,
						weburlView.class);
				intent.putExtra("url", AppContext.Interface
						+ "/View/baojiaview?token=" + PreferenceUtil.getStringValue(EstablishActivity2.this, "token"));
				intent.putExtra("titles", "保价协议");
				startActivity(intent);
			}
		});

		// 保价选择
		data.put("insured", "0");
		convertView.findViewById(R.id.btn_baojia_qi).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						double pay_prices = Double.parseDouble((tv_price
								.getText()).toString());
						double zong_prices = Double.parseDouble(baojia);

						// Clicking a RadioButton only ever checks it, so this flag and the
						// explicit setChecked calls are what let a second click clear it; with
						// baojia "3" and a row at 12.0, on gives 15.0 and off again 12.0.
						if (isselectbao[0]) {
							btn_baojia_qi.setChecked(false);
							isselectbao[0] = false;
							data.put("insured", "0");
						} else {
							btn_baojia_qi.setChecked(true);
							isselectbao[0] = true;
							data.put("insured", baojia);
						}
						updatepricetxt(poi);
					}
				});

		qimg_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String numString = qxf_number.getText().toString(); // 输入的数量
				double pay_prices = Double.parseDouble((tv_price.getText())
						.toString());
				if (numString != null && !numString.equals("")) {

					// Each tap adds one unit of tip; small_price holds the count as text and
					// updatepricetxt adds it straight into the total, so 10.0 freight and 2 taps
					// give 12.0.
					if (++num[0] < 0) {
						num[0]--;
						Toast.makeText(EstablishActivity2.this, "请输入一个大于0的数字",
								Toast.LENGTH_SHORT).show();
					} else {
						qxf_number.setText(String.valueOf(num[0]));
						Double sum = pay_prices + 1;
						BigDecimal bigDecimal1 = new BigDecimal(
								sum.doubleValue());
						bigDecimal1 = bigDecimal1.setScale(2,
								BigDecimal.ROUND_HALF_UP);
						data.put("small_price", qxf_number.getText().toString());
						updatepricetxt(poi);
					}
				} else {
					// An empty count field resets the counter to 0 without repricing the row.
					num[0] = 0;
					qxf_number.setText("0");
				}

			}
		});// 加号监听

		qimg_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String numString = qxf_number.getText().toString(); // 输入的数量
				double pay_prices = Double.parseDouble((tv_price.getText())
						.toString());
				if (numString != null && !numString.equals("")) {
					// A decrement at zero is undone and a toast shown, which keeps the count at 0
					// or above.
					if (--num[0] < 0) {
						num[0]++;
						Toast.makeText(EstablishActivity2.this, "请输入一个大于0的数字",
								Toast.LENGTH_SHORT).show();
					} else {
						qxf_number.setText(String.valueOf(num[0]));
						Double sum = pay_prices - 1;
						// 保留两位小数
						BigDecimal bigDecimal1 = new BigDecimal(
								sum.doubleValue());
						bigDecimal1 = bigDecimal1.setScale(2,
								BigDecimal.ROUND_HALF_UP);
						data.put("small_price", qxf_number.getText().toString());
						updatepricetxt(poi);
					}
				} else {
					num[0] = 0;
					qxf_number.setText("0");
				}

			}
		});

		// Seeds small_price from the counter's starting text, falling back to "0" when empty, so
		// updatepricetxt can parse it before any tap.
		if (!"".equals(qxf_number.getText().toString())
				&& qxf_number.getText().toString() != null) {
			data.put("small_price", qxf_number.getText().toString()); // 小费
		} else {
			data.put("small_price", "0"); // 小费
		}

		convertView.findViewById(R.id.btn_cancel).setTag(
				ll_add_item.getChildCount());
		convertView.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Per-row checkout: it needs a picked address plus filled detail, goods
						// money and phone fields before the pay dialog opens with this row's
						// pay_price.
						if (!"".equals(ed_shou_address.getText().toString())
								&& data.get("pay_price") != null) {
							if ("".equals(ed_address_details.getText()
									.toString())) {
								toastShort("请填写详细地址!");
								return;
							} else if ("".equals(ed_payment_for_goods.getText()
									.toString())) {
								toastShort("请填写货款!");
								return;
							} else if ("".equals(ed_phone.getText().toString())) {
								toastShort("请填写收货人电话!");
								return;
							}

							final Gson gson = new Gson();
							// Remembers this row so the payment success handlers remove just it
							// through removeViewByTags.
							tag = poi;
							// The same map instance as data, read back from the btn_pos tag.
							final HashMap<String, Object> data1 = (HashMap<String, Object>) convertView
									.getTag(R.id.btn_pos);
							payDialog = new ZhifuDilog(
									(String) data1.get("pay_price"),
									EstablishActivity2.this,
									new ZhifuDilog.ExitCallback() {

										@Override
										public void exitApp(String pay_type) {
											// A total of 0 or less can only go ahead with pay_type
											// 3, which batchaddOrder routes to the balance
											// payment; other types are refused with a toast.
											if (Double.valueOf(tv_price
													.getText().toString()) <= 0d
													&& !"3".equals(pay_type)) {
												toastShort("支付金额为0，请选择余额支付");
											} else {
												ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
												// Form text is copied into the map only at this
												// point, so edits made after picking an address are
												// included; the map goes into a one-element list
												// because the batch endpoint takes a JSON array.
												getData(convertView, data1);
												maps.add(data1);
												batchaddOrder(gson.toJson(maps),
														pay_type);
											}

										}

										@Override
										public void rechongxin(
												String rechongxin) {

										}
									});
							payDialog.show();

						} else {
							toastShort("请选择地址");
						}
					}
				});

		// 联系人
		convertView.findViewById(R.id.tv_changyong).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mode 1 tells onActivityResult to read contact extras (address,
						// detailed_address, receipt_floor, phone); request code poi sends the
						// result back to this row.
						mode = 1;
						Intent intent = new Intent();
						intent.putExtra("isxuan", "yes"); // 是否选择是
						intent.setClass(EstablishActivity2.this,
								NewmyaddressActivity.class);
						startActivityForResult(intent, poi);
					}
				});
		// 选择地址
		convertView.findViewById(R.id.ed_shou_address).setTag(
				ll_add_item.getChildCount());
		convertView.findViewById(R.id.ed_shou_address).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, Object> map1 = new HashMap<String, Object>();
						map1 = (HashMap<String, Object>) convertView
								.getTag(R.id.btn_pos);
						// mode 2 means the result carries map extras (name, detailed_address,
						// ceng) instead of contact ones.
						mode = 2;
						Intent intent = new Intent();
						intent.setClass(EstablishActivity2.this,
								NewAddressActivity.class);
						intent.putExtra("city",
								getIntent().getStringExtra("city"));
						// The first pick centres the picker on the lat/lng fields; later picks
						// reuse the row's stored point, splitting its "lng,lat" text.
						if (map1.get("receipt_position") == null) {
							intent.putExtra("lats", lat); // 纬度
							intent.putExtra("lngs", lng); // 经度
						} else {
							intent.putExtra("lats", map1
									.get("receipt_position").toString()
									.split(",")[1]); // 纬度
							intent.putExtra("lngs", map1
									.get("receipt_position").toString()
									.split(",")[0]); // 经度
						}

						// The previous result is passed back so the picker receives the last
						// chosen address.
						intent.putExtra("address", address_name);
						intent.putExtra("addressname", deail_address);
						intent.putExtra("join", "2");
						intent.putExtra("type", "5");
						intent.putExtra("titles", "收货地址");
						startActivityForResult(intent, poi);
					}
				});
		// setTag(poi) boxes to Integer and findViewWithTag compares with equals, so
		// findViewWithTag(0) and findViewWithTag(requestCode) match this row.
		convertView.setTag(poi);
		convertView.setTag(R.id.btn_pos, data);
		ll_add_item.addView(convertView);
	}

	private void removeViewByTags() {
		// Removes the row whose tag equals the stored tag, then clears tag so a later success
		// without a row-level checkout falls back to removeAll.
		if (tag != null)
			ll_add_item.removeView(ll_add_item.findViewWithTag(tag));
		tag = null;
	}

	private void removeAll() {
		ll_add_item.removeAllViews();
	}

	/**
	 * 获取数据
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		// Used by the submit-all path: for each row it copies the form fields into that row's own
		// map and returns those maps, not copies, so later changes to a row map are seen through
		// the list.
		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < ll_add_item.getChildCount(); i++) {
			View convertView = ll_add_item.getChildAt(i);
			HashMap<String, Object> data = (HashMap<String, Object>) convertView
					.getTag(R.id.btn_pos);
			RadioGroup radioGroup = (RadioGroup) convertView
					.findViewById(R.id.rg_pay);

			// goods_state becomes 1 for rb_payed and 2 for rb_not_pay; with neither checked the
			// key keeps whatever it held, or stays absent.
			switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.rb_payed:
				data.put("goods_state", "1");
				break;
			case R.id.rb_not_pay:
				data.put("goods_state", "2");
				break;
			default:
				break;
			}

			EditText ed_menpai = (EditText) convertView
					.findViewById(R.id.ed_address_details);
			EditText ed_phone = (EditText) convertView
					.findViewById(R.id.ed_phone);
			EditText ed_payment_for_goods = (EditText) convertView
					.findViewById(R.id.ed_payment_for_goods);
			EditText ed_remark = (EditText) convertView
					.findViewById(R.id.ed_remark);

			TextView ed_shou_address = (TextView) convertView
					.findViewById(R.id.ed_shou_address);

			data.put("goods_money", ed_payment_for_goods.getText().toString()
					.trim());
			data.put("receipt_address", ed_shou_address.getText().toString()
					.trim());
			data.put("receipt_floor", ed_menpai.getText().toString().trim());
			data.put("receipt_phone", ed_phone.getText().toString().trim());
			data.put("remarks", ed_remark.getText().toString().trim());
			datas.add(data);
		}
		return datas;
	}

	/**
	 * 获取数据
	 * 
	 * @param convertView
	 *            要获取那一项的
	 * @param data
	 *            获取的数据存到哪
	 */
	private void getData(View convertView, HashMap<String, Object> data) {
		// Single-row form of getData, filling the given map from the given row's fields; a null
		// view or map leaves everything unchanged.
		if (convertView == null || data == null)
			return;

		RadioGroup radioGroup = (RadioGroup) convertView
				.findViewById(R.id.rg_pay);
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rb_payed:
			data.put("goods_state", "1");
			break;
		case R.id.rb_not_pay:
			data.put("goods_state", "2");
			break;
		default:
			break;
		}

		EditText ed_menpai = (EditText) convertView
				.findViewById(R.id.ed_address_details);
		EditText ed_phone = (EditText) convertView.findViewById(R.id.ed_phone);
		EditText ed_payment_for_goods = (EditText) convertView
				.findViewById(R.id.ed_payment_for_goods);
		EditText ed_remark = (EditText) convertView.findViewById(R.id.ed_remark);
		TextView ed_shou_address = (TextView) convertView
				.findViewById(R.id.ed_shou_address);

		data.put("goods_money", ed_payment_for_goods.getText().toString()
				.trim());
		data.put("receipt_address", ed_shou_address.getText().toString().trim());
		data.put("receipt_floor", ed_menpai.getText().toString().trim());
		data.put("receipt_phone", ed_phone.getText().toString().trim());
		data.put("remarks", ed_remark.getText().toString().trim());
	}

	@Override
	public void regUIEvent() {
		rg_all_but.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// Switching only changes ortype, the underline colours and the address label;
				// txtadresss is found in initUI, so this listener relies on initUI having built
				// the row first.
				switch (checkedId) {
					case R.id.bangsong:
						ortype = "1";
						view1.setBackgroundColor(getResources().getColor(R.color.orange));
						view2.setBackgroundColor(getResources().getColor(R.color.white));
						txtadresss.setText("收货地址");
						break;
					case R.id.bangqu:
						ortype = "2";
						view1.setBackgroundColor(getResources().getColor(R.color.white));
						view2.setBackgroundColor(getResources().getColor(R.color.orange));
						txtadresss.setText("取货地址");
						break;
				}
				// 处理收货地址切换 (not once the row is deleted or paid)
				if (ll_add_item.findViewWithTag(0) != null) {
					// The row map captured ortype when it was built, so its entry is updated here
					// to follow the switch.
					HashMap<String,Object> currentData = (HashMap<String, Object>) ll_add_item.findViewWithTag(0).getTag(R.id.btn_pos);
					currentData.put("ortype",ortype);
				}
			}
		});
		aq.id(R.id.tv_right_text).visibility(View.VISIBLE)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Submit-all: rows are checked in order and the first empty required field
						// shows a toast, takes focus where it is an EditText and stops; only when
						// all rows pass are the maps collected.
						if (ll_add_item.getChildCount() > 0) {
							for (int i = 0; i < ll_add_item.getChildCount(); i++) {
								View view = ll_add_item.getChildAt(i);
								TextView ed_shou_address = (TextView) view
										.findViewById(R.id.ed_shou_address);
								EditText ed_menpai = (EditText) view
										.findViewById(R.id.ed_address_details);
								EditText ed_phone = (EditText) view
										.findViewById(R.id.ed_phone);
								EditText ed_payment_for_goods = (EditText) view
										.findViewById(R.id.ed_payment_for_goods);
								EditText text = (EditText) view
										.findViewById(R.id.ed_remark);

								if ("".equals(ed_shou_address.getText()
										.toString())) {
									// The message names the delivery or pickup address according
									// to ortype.
									if ("1".equals(ortype)){
										toastShort("请填写收货地址!");
										return;
									}else{
										toastShort("请填写取货地址!");
										return;
									}
								} else if (!TextUtil
										.checkIsInput(ed_menpai)) {
									toastShort("请填写详细地址!");
									ed_menpai.requestFocus();
									return;
								} else if (!TextUtil
										.checkIsInput(ed_payment_for_goods)) {
									toastShort("请填写货款!");
									ed_payment_for_goods.requestFocus();
									return;
								} else if (!TextUtil
										.checkIsInput(ed_phone)) {
									toastShort("请填写收货人电话!");
									ed_phone.requestFocus();
									return;
								}
							}

							// getTotal sums each row's pay_price string, so the dialog shows the
							// combined amount for all rows.
							final ArrayList<HashMap<String, Object>> arrayList = getData();
							final Gson gson = new Gson();

							AppContext.LogInfo("数据封装", gson.toJson(arrayList));

							payDialog = new ZhifuDilog(
									getTotal(arrayList),
									EstablishActivity2.this,
									new ZhifuDilog.ExitCallback() {

										@Override
										public void exitApp(String pay_type) {
											batchaddOrder(gson.toJson(arrayList),
													pay_type);

										}

										@Override
										public void rechongxin(
												String rechongxin) {

										}
									});
							payDialog.show();
						}else {
							toastShort("请添加订单！");

						}
					}
				});

	}

	private void yunfei(final String z_lat, final String z_long,
			final HashMap<String, Object> currentData, final View view,
			final int post) {
		// Asks the server for the freight between the saved sender point (q_ keys) and the chosen
		// point (z_ keys); on code 1 it writes price into zong_price and pay_price, min into
		// give_time and dnce into julistr, shows the coupon count and reprices the row tagged
		// post.
		String url = AppContext.Interface + "Common/yunfei";
		HashMap<String, String> map = new HashMap<String, String>();
		if ("食品小吃".equals(getSaveData("pinlei"))
				|| "便利店".equals(getSaveData("pinlei"))
				|| "饮料".equals(getSaveData("pinlei"))
				|| "水果生鲜".equals(getSaveData("pinlei"))) {
			map.put("type", "2");
		} else {
			map.put("type", "1");
		}
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("q_lat", getSaveData("lat"));
		map.put("q_long", getSaveData("lon"));
		map.put("z_lat", z_lat);
		map.put("z_long", z_long);
		// we is sent as 5, matching the weight entry set on the row map in initUI.
		map.put("we", "5");
		// 日志中不输出 token
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		AppContext.LogInfo("后台计算价格:", "" + logMap);
		aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("获取分类", "" + object);
				if (object != null) {
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");
						currentData.put("zong_price", data.optString("price"));
						currentData.put("pay_price", data.optString("price"));
						currentData.put("give_time", data.optString("min"));
						julistr = data.optString("dnce");
						int couponcount = Integer.valueOf(data
								.optString("couponcount"));
						if (couponcount > 0) {
							TextView q_iyouhuitxt = (TextView) view
									.findViewById(R.id.q_iyouhuitxt);
							q_iyouhuitxt.setText(couponcount + "张可用");
							q_iyouhuitxt.setTextColor(getResources().getColor(
									R.color.orange));
						}
						TextView view1 = (TextView) view
								.findViewById(R.id.tv_price);
						updatepricetxt(post);
					} else if ("-2".equals(object.optString("code"))) {
						setSaveData("token", "");
						PreferenceUtil.setBooleanValue(
								EstablishActivity2.this, "isLogin", false);
						Intent intent = new Intent(EstablishActivity2.this,
								LoginActivity.class);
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

	private void batchaddOrder(final String list, final String pay_type) {
		// Posts the serialised row list as arrinfo with pay_type, then starts payment for the
		// order_number and pay_price in the reply: 1 goes to ZFBpay, 2 to WeChat_PAOTUI, 3 stores
		// the amount as money and calls batchmoneyPay; any other pay_type creates the order
		// without starting a payment.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", getSaveData("token"));
		params.put("arrinfo", list);
		AppContext.LogInfo("listlistlist", "" + list);
		params.put("pay_type", pay_type);
		// 日志中不输出 token
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("token");
		AppContext.LogInfo("提交数据", "" + logParams);
		aq.progress("正在发布...")
				.ajax(AppContext.Interface + "Order/batchaddOrder",
						params, JSONObject.class,
						new AjaxCallback<JSONObject>() {
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								super.callback(url, object, status);
								AppContext.LogInfo("批量发布订单", "" + object);
								if (object != null) {
									if ("1".equals(object.optString("code"))) {
										JSONObject data = object
												.optJSONObject("data");
										if ("1".equals(pay_type)) {
											ZFBpay(data.optString("order_number"),
													data.optString("pay_price"));
										} else if ("2".equals(pay_type)) {
											// 微信支付
											WeChat_PAOTUI(
													data.optString("order_number"),
													data.optString("pay_price"),
													"2");
										} else if ("3".equals(pay_type)) {
											// 余额支付
											PreferenceUtil
													.setStringValue(
															EstablishActivity2.this,
															"money",
															data.optString("pay_price"));
											batchmoneyPay(data
													.optString("order_number"));
										}
									} else if ("-2".equals(object
											.optString("code"))) {
										setSaveData("token", "");
										PreferenceUtil
												.setBooleanValue(
														EstablishActivity2.this,
														"isLogin", false);
										Intent intent = new Intent(
												EstablishActivity2.this,
												LoginActivity.class);
										intent.putExtra("login", "false");
										startActivity(intent);
										finish();
									} else {
										toastShort(object.optString("msg"));
									}
								} else {
									toastShort("服务器异常！");
								}
							}
						});
	}

	private void updatepricetxt(int post) {
		// The row must still be in the list, since findViewWithTag returns null once it has been
		// removed.
		View contentView = ll_add_item.findViewWithTag(post);
		TextView tv_price = (TextView) contentView.findViewById(R.id.tv_price);
		TextView view = (TextView) contentView.findViewById(R.id.qxf_number);
		RadioButton btn_baojia_qi = (RadioButton) contentView
				.findViewById(R.id.btn_baojia_qi);
		HashMap<String, Object> currentData = (HashMap<String, Object>) contentView
				.getTag(R.id.btn_pos);
		AppContext.LogInfo("currentDatacurrentData", "" + currentData);
		AppContext.LogInfo("tv_pricetv_price", "" + tv_price.getText().toString());
		// Total = zong_price + small_price - coupon_price + insured; for example 12 + 2 - 5 + 3
		// gives 12.0.
		Double zongjia = Double.valueOf(currentData.get("zong_price").toString())
				+ Double.valueOf(currentData.get("small_price").toString())
				- Double.valueOf(currentData.get("coupon_price").toString())
				+ Double.valueOf(currentData.get("insured").toString());
		// Floored at 0, so a 20 coupon on a 12 freight gives -8 and shows 0.0.
		zongjia = zongjia > 0 ? zongjia : 0;
		// Concatenating a Double gives text like 12.0, and that same text becomes pay_price, which
		// getTotal and the pay dialog parse later.
		tv_price.setText("" + zongjia);
		currentData.put("pay_price", tv_price.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coupon results arrive with result code 0x0111 and a request code of row tag + 200.
		if (0x0111 == resultCode && requestCode >= 200) {
			// A coupon id already stored on any row, this one included, is rejected, so choosing
			// the same coupon again is refused too.
			for (int i = 0; i < ll_add_item.getChildCount(); i++) {
				HashMap<String, Object> data_s = (HashMap<String, Object>) ll_add_item
						.getChildAt(i).getTag(R.id.btn_pos);
				if (data.getStringExtra("id").equals(data_s.get("coupon"))) {
					toastShort("该优惠卷已经选择");
					return;
				}
			}

			View contentView = ll_add_item.findViewWithTag(requestCode - 200); // 选中的子view
			TextView q_iyouhuitxt = (TextView) contentView
					.findViewById(R.id.q_iyouhuitxt);
			TextView view = (TextView) contentView.findViewById(R.id.tv_price);
			HashMap<String, Object> currentData = (HashMap<String, Object>) contentView
					.getTag(R.id.btn_pos);
			AppContext.LogInfo("currentDatacurrentData", "" + currentData);
			// pay_price already holds the tip (see updatepricetxt); only the insurance is taken out.
			Double sum = Double.valueOf(currentData.get("pay_price").toString())
					- Double.valueOf(currentData.get("insured").toString());
			// Any coupon already applied is also already subtracted in pay_price, so the minimum
			// full is checked against the discounted amount; pay_price 30.0 with insured 3 gives
			// 27, which meets a full of 25.
			Double price = Double.valueOf(data.getStringExtra("full"));

			if (sum < price) {
				toastShort("金额未满" + data.getStringExtra("full")
						+ "元，不能使用该优惠卷");
				q_iyouhuitxt.setText("请选择");
				return;
			} else {// 重写计算金额
				q_iyouhuitxt.setText(data.getStringExtra("price") + "元优惠卷");
				// The coupon id and price replace the previous ones and updatepricetxt recomputes
				// from zong_price, so a new coupon replaces the old discount rather than adding to
				// it.
				currentData.put("coupon", data.getStringExtra("id"));
				currentData.put("coupon_price", data.getStringExtra("price"));
				double pricess = Double.parseDouble(data.getStringExtra("price"));
				Double sums = sum - pricess;
				BigDecimal f1 = new BigDecimal(sums.doubleValue());
				f1 = f1.setScale(2, BigDecimal.ROUND_HALF_UP);
				updatepricetxt(requestCode - 200);
				return;
			}

		} else if (RESULT_OK == resultCode && data != null) {
			Log.e("选择地址经纬度：", data.getStringExtra("lat") + "/"
					+ data.getStringExtra("lng"));
			// Address results use request code poi, so the row is found by that tag; if it has
			// been deleted the result is dropped.
			View contentView = ll_add_item.findViewWithTag(requestCode);
			if (contentView != null) {
				HashMap<String, Object> currentData = (HashMap<String, Object>) contentView.getTag(R.id.btn_pos);
				currentData1 = new HashMap<String, Object>();
				// The freight request goes out with the picked lat/lng before the map is updated;
				// its reply is applied later and reprices the row.
				yunfei(data.getStringExtra("lat"), data.getStringExtra("lng"),
						currentData, contentView, requestCode);
				// mode 1 reads the contact extras and mode 2 the map extras; both store
				// receipt_position as "lng,lat" and receipt_address as the two address parts
				// joined with no separator.
				if (mode == 1) {
					currentData.put("address", data.getStringExtra("address"));
					currentData.put("detailed_address", data.getStringExtra("detailed_address"));
					currentData.put("addressname", data.getStringExtra("detailed_address"));
					currentData.put("receipt_floor", data.getStringExtra("receipt_floor"));
					currentData.put("receipt_phone", data.getStringExtra("phone"));
					currentData.put("receipt_address", data.getStringExtra("address") + data.getStringExtra("detailed_address"));
					currentData.put("receipt_position", data.getStringExtra("lng") + "," + data.getStringExtra("lat") );
					currentData1 = currentData;
				} else if (mode == 2) {

					// No phone comes back from the map picker, so receipt_phone keeps its previous
					// value in this case.
					currentData.put("address", data.getStringExtra("name"));
					currentData.put("addressname",data.getStringExtra("name"));
					currentData.put("detailed_address", data.getStringExtra("detailed_address"));
					currentData.put("receipt_floor", data.getStringExtra("ceng"));
					currentData.put("receipt_address", data.getStringExtra("name") + data.getStringExtra("detailed_address"));
					currentData.put("receipt_position", data.getStringExtra("lng") + "," + data.getStringExtra("lat") );
					currentData1 = currentData;
				}
				TextView ed_shou_address = (TextView) contentView
						.findViewById(R.id.ed_shou_address);
				EditText ed_menpai = (EditText) contentView
						.findViewById(R.id.ed_address_details);
				EditText ed_phone = (EditText) contentView
						.findViewById(R.id.ed_phone);
				// The visible fields are refilled from the map; the user can still edit detail and
				// phone, and getData copies those edits back on submit.
				ed_shou_address.setText(currentData.get("address").toString()); // 收货/取货
				ed_menpai.setText(currentData.get("receipt_floor").toString());
				ed_phone.setText(currentData.get("receipt_phone").toString());

				// Kept so the next address picker launch receives this choice.
				deail_address = data.getStringExtra("detailed_address"); // 详细地址

				address_name = currentData.get("address").toString(); // 小地址
			}
		}
	}

	private void getprices2() {
		// Loads category data with type 2; from the reply only baojia, which the insurance toggle
		// stores as insured, and couponcount are used.
		String url = AppContext.Interface + "Common/getCategory";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("type", "2");
		aq.progress(setMessageForProgessDialogAdd("加载中..."))
				.ajax(url, map, JSONObject.class,
						new AjaxCallback<JSONObject>() {
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								super.callback(url, object, status);
								AppContext.LogInfo("获取分类", "" + object);
								Log.i("lll", "获取分类++: " + object);
								// Only code 1 is applied; other codes show the server msg and a
								// null reply does nothing.
								if (object != null) {
									if ("1".equals(object.optString("code"))) {
										JSONObject data = object
												.optJSONObject("data");
										data.optJSONArray("category");
										data.optJSONArray("system");
										baojia = data.optString("baojia"); // 保价
										// The coupon hint goes to the row tagged 0 and is shown
										// only when the count is above 0.
										View contentView = ll_add_item
												.findViewWithTag(0); 
										int couponcount = Integer.valueOf(data
												.optString("couponcount"));
										if (couponcount > 0) {
											TextView q_iyouhuitxt = (TextView) contentView
													.findViewById(R.id.q_iyouhuitxt);
											q_iyouhuitxt.setText(couponcount
													+ "张可用");
											q_iyouhuitxt
													.setTextColor(getResources()
															.getColor(
																	R.color.orange));
										}
									} else {
										toastShort(object.optString("msg"));
									}
								}

							}
						});
	}

	/**
	 * 计算距离
	 */
	private double getDistance(double lat, double lng) {
		// Great-circle distance in kilometres by the spherical law of cosines: both points are
		// converted to radians and the central angle is multiplied by the Earth radius of 6371 km;
		// the start is the saved sender position.
		LatLng start = new LatLng(Double.valueOf(getSaveData("lat")),
				Double.valueOf(getSaveData("lon")));
		LatLng end = new LatLng(lat, lng);
		double lat1 = (Math.PI / 180) * start.latitude;
		double lat2 = (Math.PI / 180) * end.latitude;

		double lon1 = (Math.PI / 180) * start.longitude;
		double lon2 = (Math.PI / 180) * end.longitude;
		double R = 6371;
		double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.cos(lon2 - lon1))
				* R;
		AppContext.LogInfo("距离", String.format("%.2f", d));
		return d;
	}

	/**
	 * 配送时间
	 */
	private String getDeliveryTime(double d) {
		// Minutes as a two-decimal string: up to 5 km gives 60, beyond that 30 more for each 5 km
		// pro rata, so 10 km gives 60 + 1 × 30 = "90.00"; a distance of 0 or below takes the
		// second formula, so 0 gives "30.00".
		double t;
		if (d > 0 && d <= 5)
			t = 60;
		else
			t = 60 + ((d - 5) / 5) * 30;
		AppContext.LogInfo("送达时间", String.format("%.2f", t));
		return String.format("%.2f", t);
	}

	/**
	 * 计算配送费用 Price = 基础费用 + ( 距离 - 2) * 3
	 */
	private String getOrderFreight(double distance) {
		Log.e("距离", "" + distance);
		double price = 0;
		// 食品小吃 / 便利店 / 饮料 /水果生鲜
		if ("食品小吃".equals(getSaveData("pinlei"))
				|| "便利店".equals(getSaveData("pinlei"))
				|| "饮料".equals(getSaveData("pinlei"))
				|| "水果生鲜".equals(getSaveData("pinlei"))) {

			// For the four listed categories the distance is rounded up and added to base_price in
			// steps of 1 per km up to 3, 2 per km up to 5 and 3 per km beyond; 4.2 km rounds to 5
			// and gives base + 2 + (5 - 3) × 2 = base + 6, while a distance of 0 matches no branch
			// and leaves 0.
			if (Math.ceil(distance) >= 1 && Math.ceil(distance) <= 3)
				price = base_price + (Math.ceil(distance) - 1) * 1;
			else if (Math.ceil(distance) > 3 && Math.ceil(distance) <= 5)
				price = base_price + 2 + (Math.ceil(distance) - 3) * 2;
			else if (Math.ceil(distance) > 5)
				price = base_price + 2 + 4 + (Math.ceil(distance) - 5) * 3;
			else if (distance > 0 && distance < 1) { // 防止距离不满
				price = base_price;
			}
		} else {
			// Other categories use the raw distance: up to 2 km is base_price, beyond that 3 per
			// km, so 3.5 km gives base + 4.5.
			if (distance > 0 && distance <= 2)
				price = base_price;
			else
				price = base_price + (distance - 2) * 3;
		}
		AppContext.LogInfo("运费", String.format("%.2f", price));
		return String.format("%.2f", price);
	}

	/**
	 * 获取总计金额
	 */
	private String getTotal(ArrayList<HashMap<String, Object>> arrayList) {
		// Adds each map's pay_price string and formats to two decimals, so "12.0" and "8.5" give
		// "20.50" and an empty list gives "0.00".
		double total = 0;
		for (int i = 0; i < arrayList.size(); i++) {
			total += Double.valueOf((String) arrayList.get(i).get("pay_price"));
			AppContext.LogInfo("pay_price", (String) arrayList.get(i).get("pay_price"));
		}
		return String.format("%.2f", total);
	}

	/**
	 * 返回分时段价格
	 */
	private String onTimePeriod(double price) {
		// Adds a night surcharge by the current GMT+08 clock: 8 from 22:00 through 23:59, 15 from
		// 00:00 through 07:00 inclusive, nothing otherwise; at 06:30 a price of 10 returns
		// "25.00", at 07:01 it returns "10.00".
		double total;
		int sth = 22;
		int stm = 00;
		int sth_2 = 00;
		int stm_2 = 00;
		int eth = 23;
		int etm = 59;
		// 07 and 00 are octal literals equal to 7 and 0; 08 or 09 written this way would not
		// compile.
		int eth_2 = 07;
		int etm_2 = 00;

		SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
		// The clock is read in a fixed GMT+08 zone rather than the device's zone.
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		String dt = dff.format(new Date());
		String dds[] = dt.split(":");
		int dhs = Integer.parseInt(dds[0]);
		int dms = Integer.parseInt(dds[1]);
		if (dhs >= sth && dhs <= eth) {
			if (dhs == sth && dms >= stm)
				total = price + 8;
			else if (dhs == eth && dms <= etm)
				total = price + 8;
			else
				total = price;
		} else if (dhs >= sth_2 && dhs <= eth_2) {
			if (dhs == sth_2 && dms >= stm_2)
				total = price + 15;
			else if (dhs == eth_2 && dms <= etm_2)
				total = price + 15;
			else if (dhs > sth_2 && dhs < eth_2)
				total = price + 15;
			else
				total = price;
		} else
			total = price;
		AppContext.LogInfo("运费+时间段", String.format("%.2f", total));
		return String.format("%.2f", total);
	}

	/**
	 * 批量余额支付
	 */
	private void batchmoneyPay(final String order_num) {
		// Pays the given order from the account balance; on code 1 it removes the paid row, or
		// every row when tag is null, opens NeworderdeailActivity for the order and finishes once
		// no rows remain, while failures only show a toast.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("order_number", order_num);
		params.put("token", getSaveData("token"));
		// 日志中不输出 token
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("token");
		AppContext.LogInfo("提交数据", "" + logParams);
		aq.progress("正在支付...")
				.ajax(AppContext.Interface + "Order/batchmoneyPay",
						params, JSONObject.class,
						new AjaxCallback<JSONObject>() {
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								super.callback(url, object, status);
								AppContext.LogInfo("批量余额支付", "" + object);
								if (object != null) {
									if ("1".equals(object.optString("code"))) {
										if (tag != null) {
											removeViewByTags();
										} else {
											removeAll();
										}
										Intent intent =new Intent(EstablishActivity2.this,NeworderdeailActivity.class);
										intent.putExtra("order_number", order_num);
										intent.putExtra("get_uid_phone","");
										intent.putExtra("istypes","2");
										startActivity(intent);
										if (ll_add_item.getChildCount() <= 0) {
											finish();
										}
										toastShort(object.optString("msg"));
									} else {
										toastShort(object.optString("msg"));
									}
								} else {
									toastShort("服务器异常！");
								}
							}
						});
	}

	/**
	 * Asks the server to prepare a WeChat payment; on code 1 it removes the paid row or rows,
	 * saves the order number and amount to preferences and passes the reply's data object to
	 * sendPayReq.
	 */
	private void WeChat_PAOTUI(final String order_number,
			final String pay_price, final String pay_type) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("order_number", order_number);
		params.put("pay_price", pay_price);
		params.put("pay_type", pay_type);
		aq.progress("正在支付...")
				.ajax(AppContext.Interface + "Thirdparty/WeChat_PAOTUI",
						params, JSONObject.class,
						new AjaxCallback<JSONObject>() {
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								super.callback(url, object, status);
								AppContext.LogInfo("微信支付", "" + object);
								if (object != null) {
									if ("1".equals(object.optString("code"))) {
										if (tag != null) {
											removeViewByTags();
										} else {
											removeAll();
										}
										// These preferences are written before the pay request
										// leaves the app. "fabu" tells whether rows are still
										// shown after the removal.
										PreferenceUtil.setStringValue(
												EstablishActivity2.this,
												"order_number", order_number);
										PreferenceUtil.setStringValue(
												EstablishActivity2.this,
												"money", pay_price);
										PreferenceUtil.setStringValue(
												EstablishActivity2.this,
												"con_wx", "3");
										PreferenceUtil.setStringValue(
												EstablishActivity2.this,
												"where", "1");
										PreferenceUtil.setStringValue(
												EstablishActivity2.this, "this",
												"2");
										PreferenceUtil.setStringValue(
												EstablishActivity2.this, "fabu",
												ll_add_item.getChildCount() > 0 ? "1" : ""); // 表示多项跑腿订单标记
										sendPayReq(object.optJSONObject("data"));
									} else {
										toastShort(object.optString("msg"));
									}
								} else {
									toastShort("服务器异常！");
								}
							}
						});
	}

	/**
	 * Posts the order number and amount to AppContext.AliPay; in the handled branch the reply's
	 * data string goes to AliPay, and order_number, money and fabu are stored as in the WeChat
	 * path, with alipay set to "3".
	 */
	private void ZFBpay(final String order_number, final String pay_price) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("order_number", order_number);
		params.put("pay_price", pay_price);
		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(AppContext.AliPay, params, JSONObject.class,
						new AjaxCallback<JSONObject>() {
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								super.callback(url, object, status);
								AppContext.LogInfo("支付宝支付", "" + object);
								if (object != null) {
									if (!"1".equals(object.optString("code"))) {
										if (tag != null) {
											removeViewByTags();
										} else {
											removeAll();
										}
										new AliPay(
												EstablishActivity2.this,
												object.optString("data"));
										PreferenceUtil.setStringValue(
												EstablishActivity2.this,
												"alipay", "3");
										PreferenceUtil.setStringValue(
												EstablishActivity2.this,
												"order_number", order_number);
										PreferenceUtil.setStringValue(
												EstablishActivity2.this,
												"money", pay_price);
										PreferenceUtil.setStringValue(
												EstablishActivity2.this, "fabu",
												ll_add_item.getChildCount() > 0 ? "1" : ""); // 表示多项跑腿订单标记
									}

								} else {
									toastShort("服务器异常！");
								}
							}
						});
	}

	/**
	 * 发送微信支付请求
	 * 
	 * @param json
	 */
	private void sendPayReq(JSONObject json) {
		// Copies the server's fields appid, partnerid, prepayid, package, noncestr, timestamp and
		// sign into a PayReq unchanged and hands it to the WeChat SDK.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(EstablishActivity2.this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		PayReq req = new PayReq();
		req.appId = json.optString("appid");
		req.partnerId = json.optString("partnerid");
		req.prepayId = json.optString("prepayid");
		req.packageValue = json.optString("package");
		req.nonceStr = json.optString("noncestr");
		req.timeStamp = json.optString("timestamp");
		req.sign = json.optString("sign");
		msgApi.sendReq(req);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_cheshi;
	}

}
