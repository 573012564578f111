/*
 * Dialog with a single button: a tap calls the constructor's callback and then dismisses.
 * getContentView supplies the layout, initUI looks up the view and regUIEvent wires the listener.
 */
package com.lorlania.paotui.dialog;

import android.app.Activity;
import android.view.View;

import com.lorlania.library.view.FilterButton;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.BaseDialog;

public class MessageDialog extends BaseDialog {

	private FilterButton fb_dismiss;
	private callback callback;

	public MessageDialog(Activity parent,callback callback) {
		super(parent);
		this.callback = callback;
	}

	@Override
	public void initUI() {
		findId();
	}

	private void findId() {
		fb_dismiss = (FilterButton) findViewById(R.id.fb_dismiss);
	}

	@Override
	public void regUIEvent() {
		fb_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, and a null callback given to the constructor
				// throws here.
				callback.callBack();
				dismiss();
			}
		});
	}

	@Override
	public int getContentView() {
		return R.layout.dialog_message;
	}

	public interface callback{
		void callBack();
	}
}
