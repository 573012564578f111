/*
 * Checks the membership, invitation and event screens against the test server. Membership shows a
 * tier worked out from the user's completed orders. Invitations go out through WeChat, which ends
 * in the SDK's logged refusal, or by SMS, through MsgShareDialog, whose text carries the user's
 * incode. An empty token makes both share paths fail with the server's expired answer.
 */
package com.lorlania.paotui.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.InviteFriendsActivity;
import com.lorlania.paotui.activity.InviteRunManActivity;
import com.lorlania.paotui.activity.LatestActivity;
import com.lorlania.paotui.activity.MembershipActivity;
import com.lorlania.paotui.activity.RewardActivity;
import com.lorlania.paotui.dialog.MsgShareDialog;
import com.lorlania.paotui.until.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RewardsTest extends WalletTestBase {

	@Test
	public void showsTheTierAndPerksOfTheCompletedOrders() {
		Store.User u = loggedIn();
		// 12 completed orders give the 白金会员 tier; the next tier needs 12 + 88 = 100.
		u.completed = 12;
		MembershipActivity a = Robolectric.buildActivity(MembershipActivity.class).setup().get();
		waitFor("the tier", () -> "白金会员".equals(text(a.findViewById(R.id.tv_ms_name))));
		assertEquals("还有88单升级成为黑金会员", text(a.findViewById(R.id.tv_ms_level)));
		assertEquals("白金会员特权", text(a.findViewById(R.id.tv_huiyuan)));
		// loggedIn() uses 13800000001, so the screen shows the account's own phone.
		assertEquals("13800000001", text(a.findViewById(R.id.tv_phone)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_youzi).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_meeting).getVisibility());
	}

	@Test
	public void invitesFriendsByWeChatAndBySms() {
		Store.User u = loggedIn();
		InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		click(a, R.id.tv_share_wx);
		// No WeChat app is present, so the request fails inside the WeChat SDK, which logs that
		// failure.
		waitFor("WeChat's answer", () -> weChatDeclined());

		click(a, R.id.tv_share_msg);
		// The dialog is an activity, built from the intent the SMS button started.
		MsgShareDialog m = Robolectric.buildActivity(MsgShareDialog.class, nextStarted(a)).setup().get();
		// The send button is enabled only once the invite text has loaded from the server.
		waitFor("the invite text", () -> m.findViewById(R.id.btn_msg_send).isEnabled());
		String content = text(m.findViewById(R.id.tv_msg_content));
		// The text carries the code twice: as plain text and as an incode= parameter.
		assertTrue(content, content.contains(u.incode) && content.contains("incode=" + u.incode));
		click(m, R.id.btn_msg_send);
		Intent sms = nextStarted(m);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// An empty smsto: lets the user choose the recipient; the body is exactly the text shown.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(content, sms.getStringExtra("sms_body"));
	}

	@Test
	public void invitesRunnersWithTheUsersCode() {
		Store.User u = loggedIn();
		// Stored before the build, because the screen takes the code from this preference.
		PreferenceUtil.setStringValue(app(), "incode", u.incode);
		InviteRunManActivity a = Robolectric.buildActivity(InviteRunManActivity.class).setup().get();
		assertEquals(u.incode, text(a.findViewById(R.id.tv_invite_code)));
		click(a, R.id.tv_btn_share);
		Dialog d = ShadowDialog.getLatestDialog();
		// This share dialog offers neither QQ nor SMS.
		assertEquals(View.GONE, d.findViewById(R.id.tv_share_qq).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.tv_share_msg).getVisibility());
		d.findViewById(R.id.tv_share_wx_circle).performClick();
		waitFor("WeChat's answer", () -> weChatDeclined());
	}

	@Test
	public void sharingNeedsALiveToken() {
		Store.User u = loggedIn();
		// An empty token matches no user, so the server gives the expired answer with the 登录已过期
		// message.
		u.token = "";
		InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		click(a, R.id.tv_share_wx_circle);
		waitFor("the refusal", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		MsgShareDialog m = Robolectric.buildActivity(MsgShareDialog.class).setup().get();
		// The dialog's text request is refused too, which gives the second toast.
		waitFor("the second refusal", () -> ShadowToast.shownToastCount() == 2);
		assertFalse(m.findViewById(R.id.btn_msg_send).isEnabled());
		// No WeChat request was sent at all, because no decline was logged.
		assertFalse(weChatDeclined());
	}

	@Test
	public void latestEventsLeadToTheRewardsAndTheInvitation() {
		// The screen needs no logged-in user.
		LatestActivity a = Robolectric.buildActivity(LatestActivity.class).setup().get();
		click(a, R.id.tv_recharge_prize);
		Intent reward = nextStarted(a);
		assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
		RewardActivity r = Robolectric.buildActivity(RewardActivity.class, reward).setup().get();
		assertEquals("奖励活动", text(r.findViewById(R.id.tv_title)));
		// nextStarted takes started intents in order, so this is the intent from the second click.
		click(a, R.id.tv_invite_prize);
		assertEquals(InviteFriendsActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
