/*
 * Shows a static rewards screen from its layout, with a title and a visible back button, and
 * registers no events and loads no data.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;

// 奖励活动
public class RewardActivity extends MyBaseActivity {

	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setMyTitle("奖励活动");
		aq.id(R.id.img_back_left).visibility(View.VISIBLE);
	}

	@Override
	public void regUIEvent() {
	}

	@Override
	public int getLayout() {
		return R.layout.activity_reward;
	}
}
