package com.lorlania.paotui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.lorlania.paotui.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker (year, month, day) that slides up from the bottom.
 */
public class TimePickerView {
	public enum Type {
		YEAR_MONTH_DAY
	}

	private Dialog dialog;
	private NumberPicker year, month, day;
	private OnTimeSelectListener listener;

	public TimePickerView(Context context, Type type) {
		View view = LayoutInflater.from(context).inflate(R.layout.pickerview_wheels, null);
		year = (NumberPicker) view.findViewById(R.id.pv_wheel1);
		month = (NumberPicker) view.findViewById(R.id.pv_wheel2);
		day = (NumberPicker) view.findViewById(R.id.pv_wheel3);
		year.setMinValue(1900);
		year.setMaxValue(2100);
		month.setMinValue(1);
		month.setMaxValue(12);
		day.setMinValue(1);
		updateDays();
		// When the year or month changes, recount the days of the month.
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(change);
		month.setOnValueChangedListener(change);
		dialog = OptionsPickerView.createDialog(context, view);
		view.findViewById(R.id.pv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.pv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(year.getValue(), month.getValue() - 1, day.getValue());
				listener.onTimeSelect(c.getTime());
				dialog.dismiss();
			}
		});
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		year.setValue(c.get(Calendar.YEAR));
		month.setValue(c.get(Calendar.MONTH) + 1);
		updateDays();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
	}

	public void setCyclic(boolean cyclic) {
		year.setWrapSelectorWheel(cyclic);
		month.setWrapSelectorWheel(cyclic);
		day.setWrapSelectorWheel(cyclic);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
	}

	public void show() {
		dialog.show();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}
}
