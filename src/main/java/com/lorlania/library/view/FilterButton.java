/*
 * Darkens the background with a grey multiply filter while pressed and clears the filter
 * otherwise.
 */
package com.lorlania.library.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that darkens while pressed.
 */
public class FilterButton extends Button {

	public FilterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable bg = getBackground();
		if (bg == null) {
			return;
		}
		// Without mutate, the filter could show on other buttons that share this background's
		// drawable state.
		bg.mutate();
		if (isPressed()) {
			bg.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
		} else {
			bg.clearColorFilter();
		}
	}
}
