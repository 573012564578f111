package com.lorlania.paotui.until;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Version update: offers the server's version when it differs from this app's versionName;
 * "立即更新" opens the download url.
 */
public class Banben {
	private Context context;

	public Banben(Context context) {
		this.context = context;
	}

	/** The fourth argument is always "" from the callers and is not used. */
	public void checkUpdateInfo(final String apkUrl, String updateMsg, String serverVersion, String unused) {
		String localVersion = "";
		try {
			localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(serverVersion) || serverVersion.equals(localVersion)) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + serverVersion)
				.setMessage(updateMsg)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
