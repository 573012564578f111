package com.lorlania.library.toolkit;

import android.widget.EditText;

public class TextUtil {

	/** True when the field holds something other than blanks. */
	public static boolean checkIsInput(EditText editText) {
		return editText.getText().toString().trim().length() > 0;
	}
}
