package com.lorlania.paotui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.lorlania.paotui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Three-level linked picker (province, city, district) that slides up from the bottom.
 */
public class OptionsPickerView<T> {
	private Dialog dialog;
	private NumberPicker wheel1, wheel2, wheel3;
	private ArrayList<T> options1;
	private ArrayList<ArrayList<T>> options2;
	private ArrayList<ArrayList<ArrayList<T>>> options3;
	private boolean linkage;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.pickerview_wheels, null);
		wheel1 = (NumberPicker) view.findViewById(R.id.pv_wheel1);
		wheel2 = (NumberPicker) view.findViewById(R.id.pv_wheel2);
		wheel3 = (NumberPicker) view.findViewById(R.id.pv_wheel3);
		// Empty until the data arrives.
		fill(wheel1, Collections.emptyList());
		fill(wheel2, Collections.emptyList());
		fill(wheel3, Collections.emptyList());
		wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					link2();
				}
			}
		});
		wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					link3();
				}
			}
		});
		dialog = createDialog(context, view);
		view.findViewById(R.id.pv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.pv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (options1 != null && !options1.isEmpty()) {
					listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
				}
				dialog.dismiss();
			}
		});
	}

	public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
			ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
		this.options1 = options1;
		this.options2 = options2;
		this.options3 = options3;
		this.linkage = linkage;
		fill(wheel1, options1);
		link2();
	}

	// The second column follows the first.
	private void link2() {
		fill(wheel2, options2.get(wheel1.getValue()));
		link3();
	}

	// The third column follows the first two.
	private void link3() {
		fill(wheel3, options3.get(wheel1.getValue()).get(wheel2.getValue()));
	}

	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		wheel1.setWrapSelectorWheel(cyclic1);
		wheel2.setWrapSelectorWheel(cyclic2);
		wheel3.setWrapSelectorWheel(cyclic3);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		wheel1.setValue(option1);
		link2();
		wheel2.setValue(option2);
		link3();
		wheel3.setValue(option3);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
	}

	public void show() {
		dialog.show();
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	// Each row's text is toString(); with no data one blank row shows.
	private static void fill(NumberPicker wheel, List<?> items) {
		String[] names = new String[Math.max(items.size(), 1)];
		names[0] = "";
		for (int i = 0; i < items.size(); i++) {
			names[i] = items.get(i).toString();
		}
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(names.length - 1);
		wheel.setDisplayedValues(names);
	}

	// A full-width dialog that slides up from the bottom (TimePickerView uses it too).
	static Dialog createDialog(Context context, View view) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
