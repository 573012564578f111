/*
 * Dialog that shows a given title and one confirm button whose click calls CallBackInput.input
 * with an empty string. It does not dismiss itself, so the callback or the caller has to close it.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.interfaced.CallBackInput;

public class ChatDialog extends Dialog {

	private Activity context;

	private String title;
	private TextView tv_tuisong;
	private TextView tv_dialog_queding;
	private CallBackInput callBackInput;

	public ChatDialog(Activity context, String title
			, CallBackInput callBackInput) {
		super(context, R.style.AlertDialogStyle);
		this.context = context;
		this.callBackInput = callBackInput;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.view_alertdialog2);
		tv_tuisong = (TextView) findViewById(R.id.tv_tuisong);
		tv_dialog_queding = (TextView) findViewById(R.id.tv_dialog_queding);
		tv_tuisong.setText(title);
		// Sets gravity on the host activity's window, not on this dialog's window.
		context.getWindow().setGravity(Gravity.CENTER);

		tv_dialog_queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBackInput.input("");
			}
		});
	}

}
