/*
 * Keeps the clear icon in the right compound drawable slot, toggled by a text watcher on each
 * edit, and treats a touch release over the right padding as a tap on it.
 */
package com.lorlania.paotui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Shows a clear (×) icon on the right while there is text; tapping the icon empties the field.
 */
public class CleanableEditText extends EditText {
	private Drawable clear;

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is 1.5 times the text size, e.g. 48 px for 32 px text; setCompoundDrawables
		// needs these bounds.
		int size = (int) (getTextSize() * 1.5f);
		clear.setBounds(0, 0, size, size);
		showClear(length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showClear(s.length() > 0);
			}
		});
	}

	private void showClear(boolean show) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Needs the icon showing and the release within the right padding, which includes the
		// icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			// Clearing fires the watcher, which hides the icon.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
