/*
 * Builds a dialog from an inflated layout, then lets chained setters fill it; builder() must run
 * first, since every setter and show use the views and dialog it creates.
 */
package com.lorlania.paotui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.paotui.R;

/**
 * iOS-style alert: a title, a message and two buttons. Usage:
 * new Alert_Dialog(ctx).builder().setTitle(..).setMsg(..).setPositiveButton(..).show();
 * Each button runs its own listener, then closes the dialog; without a cancel button only the OK
 * button shows.
 */
public class Alert_Dialog {
	private Context context;
	protected Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title, txt_msg;
	private Button btn_neg, btn_pos;
	private ImageView img_line;
	/**
	 * Set only by setNegativeButton; show reads it to reveal the cancel button and its divider
	 * line.
	 */
	private boolean showNeg = false;

	public Alert_Dialog(Context context) {
		this.context = context;
	}

	public Alert_Dialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		// The cancel button and divider are revealed only inside show, so a setNegativeButton call
		// made after show leaves them hidden.
		btn_neg.setVisibility(View.GONE);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The width is 80% of the screen.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// For a 1080 px wide screen the background gets 864 px; the cast drops any fraction.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (wm.getDefaultDisplay().getWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public Alert_Dialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public Alert_Dialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public Alert_Dialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * Calling it again replaces the text and the listener, since the button keeps only its last
	 * click listener.
	 */
	public Alert_Dialog setPositiveButton(String text, final View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener must not be null, because it is called before the dismiss.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public Alert_Dialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNeg = true;
		btn_neg.setText(text);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the positive button: the caller's listener first, then the
				// dismiss.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		if (showNeg) {
			btn_neg.setVisibility(View.VISIBLE);
			img_line.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}
}
