/*
 * Countdown for a resend-code TextView. Once started, each tick disables clicks and shows the
 * whole seconds left, with the first two characters in red. onFinish restores the resend text,
 * clickability and background.
 */
package com.lorlania.paotui.until;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorlania.paotui.R;

public class CountDownTimerUtils extends CountDownTimer {
	private TextView tv_yanzhenma;

	/**
	 * 参数介绍
	 *
	 * @param textView
	 *            点击的按钮
	 * @param millisInFuture
	 *            总的时间，也就是倒计时的总时长
	 * @param countDownInterval
	 *            每调用一次 onTick 的时间间隔
	 */
	public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		tv_yanzhenma = textView;

	}

	// 每过countDownInterval长的时间调用一次
	@Override
	public void onTick(long millisUntilFinished) {
		tv_yanzhenma.setClickable(false); // 设置不可点击
		// Integer division drops the fraction, so 59500 ms left shows 59.
		tv_yanzhenma.setText((millisUntilFinished / 1000) + "秒后可重新发送");  // 设置倒计时时间
		// 前两个字符显示为红色
		SpannableString spannableString = new SpannableString(tv_yanzhenma.getText().toString());
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// The red span covers characters 0 and 1. At 10 seconds or more these are both digits; at
		// 9 or less they are the digit and the first suffix character.
		spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_yanzhenma.setText(spannableString);
	}

	@Override // 计时结束回调
	public void onFinish() {
		tv_yanzhenma.setText("重新获取验证码");
		tv_yanzhenma.setClickable(true);
		tv_yanzhenma.setBackgroundResource(R.drawable.kuan_gray);  // 还原背景色
	}

}
