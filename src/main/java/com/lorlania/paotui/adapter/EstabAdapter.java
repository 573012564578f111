/*
 * Drives an order form in which each row is one delivery entry backed by its own HashMap. getView
 * fills a row from its map, then installs watchers and listeners that write edits back into that
 * same map. Address search, common-address choice, deletion, the insurance tick, phone edits and
 * the final submit are passed to Callback with the row's position. Submit checks the fields in a
 * fixed order and calls order only when all of them are filled. addItem, removeItem and
 * removeAllItem change the list without refreshing it, so the caller calls notifyDataSetChanged
 * after them.
 */
package com.lorlania.paotui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlania.paotui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EstabAdapter extends BaseAdapter {

	private Context context;

	private Callback callback;

	/**
	 * Values are cast to String when read, so anything else stored under the keys used here throws
	 * ClassCastException in getView.
	 */
	private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

	public EstabAdapter(Context context, ArrayList<HashMap<String, Object>> arrayLists, Callback callback) {
		this.context = context;
		this.arrayList = arrayLists;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_entab, null);
			holder.tv_changyong = (TextView) convertView.findViewById(R.id.tv_changyong);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.ed_shou_address = (TextView) convertView.findViewById(R.id.ed_shou_address);
			holder.ed_menpai = (EditText) convertView.findViewById(R.id.ed_address_details);
			holder.ed_phone = (EditText) convertView.findViewById(R.id.ed_phone);
			holder.ed_payment_for_goods = (EditText) convertView.findViewById(R.id.ed_payment_for_goods);
			holder.ed_remark = (EditText) convertView.findViewById(R.id.ed_remark);
			holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			holder.rb_payed = (RadioButton) convertView.findViewById(R.id.rb_payed);
			holder.rb_not_pay = (RadioButton) convertView.findViewById(R.id.rb_not_pay);
			holder.btn_baojia_qi = (RadioButton) convertView.findViewById(R.id.btn_baojia_qi);
			holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> map = arrayList.get(position);
		// A reused row view first drops the watchers it was given for the row it showed before.
		holder.ed_phone.removeTextChangedListener(holder.phoneWatcher);
		holder.ed_payment_for_goods.removeTextChangedListener(holder.moneyWatcher);
		holder.ed_remark.removeTextChangedListener(holder.remarkWatcher);
		    // All text below is loaded before this row's watchers are attached, so loading
		    // "goods_money" or "remarks" does not write back into any map and loading "shouhuo"
		    // does not call shouhuo.
		    holder.ed_shou_address.setText((String) map.get("address"));
		    holder.ed_menpai.setText((String) map.get("detailed_address"));
		// "pay_price" is used when it is present and non-empty. For example, a pay_price of ""
		// with a w_price of "12" shows 12, and a missing pay_price also falls back to w_price.
		if(map.get("pay_price")!=null && !"".equals(map.get("pay_price"))){
			holder.tv_price.setText((String) map.get("pay_price"));
		}else {
			Log.e("w_price", "" + map.get("w_price"));
			holder.tv_price.setText((String) map.get("w_price"));
		}
		   holder.ed_phone.setText((String) map.get("shouhuo"));
		// The goods money, remark, paid state and insurance tick typed or picked for this row are
		// kept in its map, so a reused row view shows none of another row's.
		holder.ed_payment_for_goods.setText((String) map.get("goods_money"));
		holder.ed_remark.setText((String) map.get("remarks"));
		// A "goods_state" of "1" checks paid and "2" checks not paid; any other value, or none,
		// leaves both unchecked.
		holder.rb_payed.setChecked("1".equals(map.get("goods_state")));
		holder.rb_not_pay.setChecked("2".equals(map.get("goods_state")));
		// The flag is reset from the map on every bind, so the click handler below starts from
		// this row's tick and not from the row the view showed before.
		holder.isselectbao = "yes".equals(map.get("baojia"));
		holder.btn_baojia_qi.setChecked(holder.isselectbao);
		holder.ed_payment_for_goods.addTextChangedListener(holder.moneyWatcher = new Keeper(map, "goods_money"));
		holder.ed_remark.addTextChangedListener(holder.remarkWatcher = new Keeper(map, "remarks"));
		holder.rb_payed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				map.put("goods_state", "1");
			}
		});
		holder.rb_not_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				map.put("goods_state", "2");
			}
		});
		holder.img_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.delete(position);
			}
		});

		// Only the first empty field, in this order, is reported. The address gets no focus step
		// because it is a TextView whose click goes to poisearch.
		holder.btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if ("".equals(holder.ed_shou_address.getText().toString().trim())) {
					Toast.makeText(context, "请填写收货地址!", Toast.LENGTH_SHORT).show();
				} else if ("".equals(holder.ed_menpai.getText().toString().trim())) {
					Toast.makeText(context, "请填写详细地址!", Toast.LENGTH_SHORT).show();
					holder.ed_menpai.requestFocus();
				} else if ("".equals(holder.ed_payment_for_goods.getText().toString().trim())) {
					Toast.makeText(context, "请填写货款!", Toast.LENGTH_SHORT).show();
					holder.ed_payment_for_goods.requestFocus();
				} else if ("".equals(holder.ed_phone.getText().toString().trim())) {
					Toast.makeText(context, "请填写收货人电话!", Toast.LENGTH_SHORT).show();
					holder.ed_phone.requestFocus();
				} else if ("".equals(holder.ed_remark.getText().toString().trim())) {
					Toast.makeText(context, "请填写备注!", Toast.LENGTH_SHORT).show();
					holder.ed_remark.requestFocus();
				} else {
					// Submitted values go under "receipt_address", "receipt_floor" and
					// "receipt_phone", which differ from the "address", "detailed_address" and
					// "shouhuo" keys used to fill the row. Both sets stay in the map.
					map.put("receipt_address", holder.ed_shou_address.getText().toString().trim());
					map.put("goods_money", holder.ed_payment_for_goods.getText().toString().trim());

					// If neither radio is checked, "goods_state" keeps whatever it held before, or
					// stays absent.
					if (holder.rb_payed.isChecked()) {
						map.put("goods_state", "1");
					}
					if (holder.rb_not_pay.isChecked()) {
						map.put("goods_state", "2");
					}
					map.put("receipt_floor", holder.ed_menpai.getText().toString().trim());
					map.put("receipt_phone", holder.ed_phone.getText().toString().trim());
					map.put("remarks", holder.ed_remark.getText().toString().trim());
					// The same map object is passed to order, so the caller sees every value just
					// written.
					notifyDataSetChanged();
					callback.order(position, arrayList.get(position));
				}
			}
		});

		holder.tv_changyong.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.cyong(position);
			}
		});

		holder.ed_shou_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.poisearch(position);
			}
		});

		holder.btn_baojia_qi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click flips the tick, keeps it in this row's map and reports "yes" or "no"
				// for this position.
				if(holder.isselectbao){
					holder.btn_baojia_qi.setChecked(false);
					holder.isselectbao=false;
					map.put("baojia", "no");
					callback.setbaojia(position, "no");
				}else{
					holder.btn_baojia_qi.setChecked(true);
					holder.isselectbao=true;
					map.put("baojia", "yes");
					callback.setbaojia(position,"yes");
					
				}
			}
		});

		// Moves the cursor after the loaded phone text. This is skipped when no phone is stored,
		// because the length is taken from that string.
		if (map.get("shouhuo")!=null) {
			String string=(String)map.get("shouhuo");
			holder.ed_phone.setSelection(string.length());
		}
		
		// The phone is not written to the map here. Each edit reports the full text through
		// shouhuo, and the watcher is added last so that loading the stored phone above reports
		// nothing.
		holder.ed_phone.addTextChangedListener(holder.phoneWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
						
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				callback.shouhuo(position,""+s);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tv_changyong;
		TextView tv_price;
		TextView ed_shou_address;
		EditText ed_menpai;
		EditText ed_phone;
		EditText ed_payment_for_goods;
		EditText ed_remark;
		RadioButton rb_not_need_pay;
		Button btn_cancel;
		RadioButton rb_payed;
		RadioButton rb_not_pay;
		RadioButton btn_baojia_qi;

		ImageView img_del;
		boolean isselectbao=false;
		/**
		 * These are the watchers last attached to this view. They are kept so the next bind can
		 * remove them before it loads another row.
		 */
		TextWatcher phoneWatcher, moneyWatcher, remarkWatcher;
	}

	/** Writes what is typed into a row's field into that row's map, under the given key. */
	class Keeper implements TextWatcher {
		private HashMap<String, Object> map;
		private String key;

		Keeper(HashMap<String, Object> map, String key) {
			this.map = map;
			this.key = key;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stores the whole current text after every change. For example, typing 5 then 0
			// leaves "50", and clearing the field stores "" rather than null.
			map.put(key, "" + s);
		}
	}

	public interface Callback {
		public void delete(int position);

		public void order(int position, HashMap<String, Object> map);

		public void cyong(int position);

		public void poisearch(int position);
		public void setbaojia(int position,String isbaojia);
		public void shouhuo(int position,String huoren);
	}

	/**
	 * Adds a row with an empty map, so once the list is refreshed every field shows blank and both
	 * paid radios start unchecked.
	 */
	public void addItem() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		this.arrayList.add(map);
	}
	
	/**
	 * Later rows shift down by one, but their existing listeners keep the old positions until the
	 * list is redrawn.
	 */
	public void removeItem(int position){
		this.arrayList.remove(position);
	}
	
	public void removeAllItem(){
		this.arrayList.clear();
	}
}
