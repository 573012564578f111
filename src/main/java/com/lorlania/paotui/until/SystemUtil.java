package com.lorlania.paotui.until;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Process helper for AppContext.
 */
public class SystemUtil {

	/** Name of the process this code runs in, or null if it is not listed. */
	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
