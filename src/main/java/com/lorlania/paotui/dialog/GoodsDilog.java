/*
 * Bottom sheet where the user picks one category and one price from two grids and sets a weight,
 * then confirms to pass the three strings to ExitCallback.exitApp. Each grid item is a map whose
 * "isxz" value "1" marks it selected; the dialog edits the caller's lists in place, and the
 * adapters report taps back through CheckCallback. The weight is typed or stepped with the "+" and
 * "-" images, with num holding its integer value for the buttons.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlania.library.view.MyGridView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.GoodsAdapter;
import com.lorlania.paotui.adapter.GoodsAdapter2;
import com.lorlania.paotui.interfaced.CheckCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsDilog extends Dialog implements View.OnClickListener {

	private ArrayList<HashMap<String, String>> pingleiarray=new ArrayList<HashMap<String,String>>();
    private ArrayList<HashMap<String, String>> pricearray=new ArrayList<HashMap<String,String>>();
    private ExitCallback callback;  
	private Button tv_agree;
	private ImageView img_cancel;
	private String weight;
	private String   price;
	private String category;
	private GoodsAdapter adapter;
	private GoodsAdapter2 adapter2;
	private MyGridView gridPing;
	private MyGridView gridPrice;
	private ImageView img_jian;
	private ImageView img_jia;
	private EditText ed_number;
	public GoodsDilog( Activity context,ArrayList<HashMap<String, String>> pingleiarray, 
			ArrayList<HashMap<String, String>> pricearray,ExitCallback callback) {
		super(context, R.style.take_photo_anim);  
		 this.callback=callback;
		 this.pingleiarray=pingleiarray;
		 this.pricearray=pricearray;
	}
       
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_goods);
		// Starting choices come from items already marked "1"; if several are, the last wins, and
		// if none is, the value stays null until the user picks one.
		for (HashMap<String,String> m : pingleiarray) if ("1".equals(m.get("isxz"))) category = m.get("name");
		for (HashMap<String,String> m : pricearray) if ("1".equals(m.get("isxz"))) price = m.get("name");
		findid();
		adapter = new GoodsAdapter(getContext(), pingleiarray,new CheckCallback() {
			@Override
			public void backGroup(int position, boolean isSelect) {
				// Single choice with toggle: the tapped item flips and every other item is set to
				// "0". E.g. flags ["1","0","0"], tapping 2 gives ["0","0","1"]; tapping 2 again
				// gives all "0". A flag that is neither "0" nor "1" becomes "0" on the first tap.
				for (int i = 0; i < pingleiarray.size(); i++) {
					if (position == i) {
						if ("0".equals(pingleiarray.get(position).get("isxz"))) {
							pingleiarray.get(position).put("isxz", "1");
						} else {
							pingleiarray.get(position).put("isxz", "0");
						}
					} else {
						pingleiarray.get(i).put("isxz", "0");
					}
				}
				// category is the selected name, or "" after deselecting.
				if ("1".equals(pingleiarray.get(position).get("isxz"))) {
					category=pingleiarray.get(position).get("name");
				} else {
					category="";
				}
				adapter.notifyDataSetChanged();
			}
		});
		gridPing.setAdapter(adapter);
	
		adapter2 = new GoodsAdapter2(getContext(), pricearray,new CheckCallback() {
			@Override
			public void backGroup(int position, boolean isSelect) {
				// Same toggle rule as the category grid, applied to the price list.
				for (int i = 0; i < pricearray.size(); i++) {
					if (position == i) {
						if ("0".equals(pricearray.get(position).get("isxz"))) {
							pricearray.get(position).put("isxz", "1");
						} else {
							pricearray.get(position).put("isxz", "0");
						}
					} else {
						pricearray.get(i).put("isxz", "0");
					}
				}
				// Same rule for price: the selected name, or "" after deselecting.
				if ("1".equals(pricearray.get(position).get("isxz"))) {
					price=pricearray.get(position).get("name");
				} else {
					price="";
				}
				adapter2.notifyDataSetChanged();
			}
		});
		gridPrice.setAdapter(adapter2);
	}
	private void findid() {
		tv_agree = (Button) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);
		img_cancel = (ImageView) findViewById(R.id.img_cancel);
		img_cancel.setOnClickListener(this);
		gridPing = (MyGridView) findViewById(R.id.grid_pinglei);	
		gridPrice = (MyGridView) findViewById(R.id.grid_jiage);
		img_jian = (ImageView) this.findViewById(R.id.img_jian);
		img_jia = (ImageView)findViewById(R.id.img_jia);
		ed_number=(EditText)findViewById(R.id.ed_number);
		// The tags let the one shared button listener tell minus and plus apart.
		img_jian.setTag("-");
		img_jia.setTag("+");
		// The watcher is attached only below, so num is set directly here; when the field starts
		// empty, weight stays "" while the field shows 5.
		String numString=ed_number.getText().toString();
			weight=numString;
		if(numString == null || numString.equals("") ){
			num = 5;
			ed_number.setText("5");
		}
		img_jian.setOnClickListener(new OnButtonClickListener());
		img_jia.setOnClickListener(new OnButtonClickListener());
		ed_number.addTextChangedListener(new OnTextChangeListener());
	}

	public interface ExitCallback {   
		public void exitApp(String category,String price,String weight);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_cancel:
			this.dismiss();
			break;
		case R.id.tv_agree:
			// Re-read at confirm so the current text is sent even where the watcher did not store
			// it, e.g. after a negative number.
			weight=ed_number.getText().toString();
			this.dismiss();
			callback.exitApp( category,price,weight);   
			break;
		default:
			break;
		}

	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
	}

	int num = 0;

	class OnTextChangeListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String numString =s.toString();
			// Clearing the field resets num to 5 but leaves the field empty and weight set to "".
			if(numString == null || numString.equals("")){
				num = 5;
				weight=numString;
			}else {
				// Text that is not a whole number, or is beyond int range, makes parseInt throw.
				int numInt =Integer.parseInt(numString);
				// A negative value only shows a toast and leaves num and weight as they were; zero
				// is accepted.
				if(numInt < 0){
					Toast.makeText(getContext(), "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
				}else {
					// Keeps the cursor at the end after the buttons rewrite the text.
					ed_number.setSelection(ed_number.getText().toString().length());  
					num=numInt;
					weight=numString;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String numString = ed_number.getText().toString();
			// An empty field is restored to 5 and the press is otherwise ignored.
			if(numString == null || numString.equals("")){
				num = 5;
				ed_number.setText("5");
				return;
			}
			// E.g. at 14 a press shows 15, while at 15 or above, or at 0, further presses change
			// nothing.
			if(v.getTag().equals("+") && (num > 0  && num < 15)){
				// "+" only counts up while the value is between 1 and 14
				num++;
				if(num < 1){
					num--;
				}else {
					// setText fires the watcher, which parses the new text into num and weight and
					// moves the cursor.
					ed_number.setText(String.valueOf( num));
				}
			}else if(v.getTag().equals("-")){
				// Decrements but undoes it below 1, so 3 becomes 2 while 1 stays 1.
				num--;
				if(num<1){
					num++;
				}else {
					ed_number.setText(String.valueOf(num));
				}
			}
		}
	}
}
