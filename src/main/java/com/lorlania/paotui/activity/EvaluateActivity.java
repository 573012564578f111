/*
 * Lets the user rate an order by picking a good or bad verdict, ticking preset tags in a grid and
 * adding optional text, then posts it all to the Order/evaluate endpoint. initUI builds the tag
 * list, wires the grid adapter whose toggle callback keeps evaluate in step with the ticked tags,
 * and loads an advert image. regUIEvent wires the two verdict icons, which set pingjia, and the
 * submit button, which needs both pingjia and evaluate non-empty. The order and recipient come
 * from the launching intent's order_id and get_uid extras, and its yemian extra decides whether a
 * result code is returned.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.MyGridView;
import com.lorlania.library.view.RoundAngleImageView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.ProgressAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.interfaced.CheckCallback;
import com.lorlania.paotui.until.ImageUtil;
import com.lorlania.paotui.until.PreferenceUtil;
import com.lorlania.paotui.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluateActivity extends MyBaseActivity {
	private ImageView cha_ping,goods_ping;
	private Button btn_pinglun;
	private MyGridView gridview;
	private EditText ed_pingyu;
	private ProgressAdapter adapter;
	private RoundAngleImageView pingimgs;
	private int spo;
	private StringBuffer stringBuffer;
	/**
	 * Tag labels in grid order; setPinData turns each into one row, and their order is the order
	 * they appear in evaluate.
	 */
	private String[] ping={"服务态度好","穿着整洁","按时送达","衣着不整洁","配送慢","态度恶劣",};
	private ArrayList<HashMap<String, String>> progressyarray=new ArrayList<HashMap<String,String>>();
	private String type="1";
	/**
	 * Starting tick state for every tag, stored in each row as the string "false" so
	 * Boolean.valueOf can read it back.
	 */
	private boolean IsSelect=false;
	private StarBar mStarBar;
	private String score = "";
	/**
	 * Comma-joined labels of the ticked tags, rebuilt on every toggle; empty means no tag ticked
	 * and blocks submission.
	 */
	private String evaluate = "";
	/**
	 * Verdict label set by the two rating icons; stays empty until one is tapped, which blocks
	 * submission.
	 */
	private String pingjia = "";
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public int getLayout() {
		return R.layout.activity_evaluate;
	}

	@Override
	public void initUI() {
		setMyTitle("评价");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
		btn_pinglun=(Button) viewId(R.id.btn_pinglun);
		gridview=(MyGridView) viewId(R.id.grid_pinglei);
		ed_pingyu=(EditText) viewId(R.id.ed_pingyu);
		goods_ping=(ImageView) viewId(R.id.goods_ping);
		cha_ping=(ImageView) viewId(R.id.cha_ping);
		pingimgs=(RoundAngleImageView) viewId(R.id.pingimgs);//广告
		// Must run before the adapter is built: setPinData replaces progressyarray with a new
		// list, and the adapter and callback must share that same list.
		setPinData();
		adapter=new ProgressAdapter(this, progressyarray, new CheckCallback() {
			
			@Override
			public void backGroup(int position, boolean isSelect) {
				// The flag passed in is the tag's state before the tap, so the row is flipped to
				// its opposite.
				HashMap<String, String> hashMap = progressyarray.get(position);
				spo = position;
				if (!isSelect) {
					hashMap.put("IsSelect","true");
				}else {
					hashMap.put("IsSelect", "false");
				}
				adapter.notifyDataSetChanged();
				// The buffer is discarded and rebuilt from the whole list each time, so evaluate
				// never keeps labels that were unticked.
				stringBuffer =null;
				if (stringBuffer == null) {
					stringBuffer=new StringBuffer();
				}
				// Walks all rows in list order; e.g. ticking rows 2 and 0 in either order still
				// gives row 0's label, a comma, then row 2's label.
				for (int i = 0; i < progressyarray.size(); i++) {
					Boolean selected=Boolean.valueOf(progressyarray.get(i).get("IsSelect"));
					if (selected) {
						if (stringBuffer.length()>0) {
							stringBuffer.append(",").append(progressyarray.get(i).get("ping"));
						}else {
							stringBuffer.append(progressyarray.get(i).get("ping"));
						}
					}
				}
				evaluate=""+stringBuffer;
			}
		});
		gridview.setAdapter(adapter);
		getpicadv();
	}

	@Override
	public void regUIEvent() {
		cha_ping.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pingjia="差评";
				goods_ping.setImageDrawable(getResources().getDrawable(R.drawable.goodno));
				cha_ping.setImageDrawable(getResources().getDrawable(R.drawable.chayes));
			}
		});
		goods_ping.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pingjia="好评";
				goods_ping.setImageDrawable(getResources().getDrawable(R.drawable.goodyes));
				cha_ping.setImageDrawable(getResources().getDrawable(R.drawable.chano));
			}
		});
		btn_pinglun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The verdict is checked before the tags, so with neither chosen only the verdict
				// prompt shows.
				if ("".equals(pingjia)) {
					toastShort("请选择评分");
				}else if ("".equals(evaluate)) {
					toastShort("请选择评语");
				}else {
					submitEvaluation();
				}
			}
		});
	}
	private void setPinData() {
		progressyarray=new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < ping.length; i++) {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("ping", ping[i]);
			map.put("IsSelect", ""+IsSelect);
			progressyarray.add(map);
		}
	}
	private void submitEvaluation() {
		String url=AppContext.Interface+"Order/evaluate";
		Map<String, String>map=new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("get_uid", getIntent().getStringExtra("get_uid"));
		// The score parameter carries the verdict label from pingjia; the score field is not sent.
		map.put("score",pingjia);
		map.put("evaluate", evaluate);//评语, 标签用逗号分开
		map.put("order_id", getIntent().getStringExtra("order_id"));//订单id
		map.put("msg", ed_pingyu.getText().toString());//评价说明
		//日志中不输出token
		Map<String, String>logMap=new HashMap<String, String>(map);
		logMap.remove("token");
		Log.i("ljh","评价订单++: " +  logMap);
		AppContext.LogInfo("map", ""+logMap);
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("评价订单", ""+object);
				Log.i("ljh","评价订单js++: " +  object);
				// A null reply or any code other than "1" leaves the screen open with no message.
				if (object!=null) {
					if ("1".equals(object.optString("code"))) {
						// When yemian is "1" the screen just closes; otherwise result code 546 is
						// set first so the caller can react to the finished rating.
						if ("1".equals(getIntent().getStringExtra("yemian"))) {
							finish();
						}else {
							Intent intent=new Intent();
							setResult(546,intent);
							finish();
						}
					}
				}
			};
		});
	}
	private void getpicadv() {
		String url=AppContext.Interface+"Member/getpicav";
		Map<String, Object>map=new HashMap<String, Object>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		// Requests the advert entry with id 4 for this screen.
		map.put("id","4");
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("adv", ""+object);
				if (object!=null) {
					if ("1".equals(object.optString("code"))) {
						JSONObject data = object.optJSONObject("data");
						// Loads the advert image into the banner at 400 by 60.
						ImageUtil.loadImageByURL(data.optString("img"), pingimgs, 400,60, EvaluateActivity.this);
						final String link=data.optString("url");
						// The banner only becomes clickable when the reply holds a non-empty link,
						// which opens in weburlView.
						if (!link.isEmpty()) {
							pingimgs.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent =new Intent(EvaluateActivity.this, weburlView.class);
									intent.putExtra("url", link);
									startActivity(intent);
								}
							});
						}
					}
				}
			};
		});
	}
	
	/**
	 * Posts a cancellation with state 5, the intent's id extra and the text box content as the
	 * reason, then shows the server's msg whether or not code is "1".
	 */
	private void cancelOrder() {
		String url=AppContext.Interface+"Order/cancelOrder";
		Map<String, String>map=new HashMap<String, String>();
		map.put("token", PreferenceUtil.getStringValue(this, "token"));
		map.put("state","5");
		map.put("id", getIntent().getStringExtra("id"));
		map.put("cancellation_msg",ed_pingyu.getText().toString() );
		//日志中不输出token
		Map<String, String>logMap=new HashMap<String, String>(map);
		logMap.remove("token");
		Log.i("ljh","编辑订单状态++: " +  logMap);
		AppContext.LogInfo("map", ""+logMap);
		aq.progress("正在提交...").ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				AppContext.LogInfo("编辑订单状态", ""+object);
				Log.i("ljh","编辑订单状态js++: " +  object);
				if (object!=null) {
					if ("1".equals(object.optString("code"))) {
						toastShort(object.optString("msg"));
					}else {
						toastShort(object.optString("msg"));
					}
				}
			};
		});
	}
}
