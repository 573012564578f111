/*
 * An activity built on MyBaseActivity, despite its dialog name, that shows dialog_push and closes
 * itself with finish when its button is tapped. updateUI ignores every message.
 */
package com.lorlania.paotui.dialog;

import android.os.Message;
import android.view.View;

import com.lorlania.library.view.FilterButton;
import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;

public class PushMsgDialog extends MyBaseActivity {

	private FilterButton dismiss;

	@Override
	public void initUI() {
		dismiss = (FilterButton) findViewById(R.id.fb_dismiss);
	}

	@Override
	public void regUIEvent() {
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushMsgDialog.this.finish();
			}
		});
	}

	@Override
	public void updateUI(Message message) {

	}

	@Override
	public int getLayout() {
		return R.layout.dialog_push;
	}
}
