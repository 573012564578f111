/*
 * Menu screen for reward activities. Its two entries lead to the invite-friends screen and the
 * recharge reward screen, and both are opened with goActivity from listeners set in regUIEvent.
 */
package com.lorlania.paotui.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;

/**
 * 类描述：最新奖励活动
 */
public class LatestActivity extends MyBaseActivity {

    private TextView tv_recharge_prize, tv_invite_prize;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("奖励活动");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        // The views are bound here in initUI, and regUIEvent attaches listeners to them, so it
        // relies on initUI having run.
        tv_recharge_prize = viewId(R.id.tv_recharge_prize);
        tv_invite_prize = viewId(R.id.tv_invite_prize);
    }

    @Override
    public void regUIEvent() {
        tv_invite_prize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(InviteFriendsActivity.class);
            }
        });
        tv_recharge_prize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(RewardActivity.class);
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_latest;
    }
}
