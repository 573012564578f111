package com.lorlania.paotui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Star rating bar.
 */
public class StarBar extends RatingBar {

	public StarBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
