package com.lorlania.paotui.wallet;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorlania.paotui.AppTestBase;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;


import stubserver.Store;

/** The wallet tests' helpers: a logged-in user, the user's pull gestures, list rows, pages and WeChat's answer. */
abstract class WalletTestBase extends AppTestBase {

	Store.User loggedIn() {
		return loggedIn("13800000001");
	}

	/** Scrolls to the end (up) or the top (down) and drags on past it, as a user pulls to load or reload. */
	static void pull(PullToRefreshScrollView v, boolean up) {
		ScrollView s = v.getRefreshableView();
		s.scrollTo(0, up ? s.getChildAt(0).getHeight() : 0);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, step = up ? -30 : 30;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + step * 10, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The text of a view in row i as the list's adapter shows it. */
	static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	/** True once the real WeChat SDK has turned a request down (WeChat is not installed here). */
	static boolean weChatDeclined() {
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			if (l.msg.startsWith("sendReq failed")) return true;
		}
		return false;
	}
}
