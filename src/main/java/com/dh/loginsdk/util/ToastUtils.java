/*
 * Short toast helper, plus openApp, which starts an app's launch intent or, when there is none,
 * its market details page.
 */
package com.dh.loginsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打开已安装的应用，没有安装则打开它的应用市场页面
	 */
	public static void openApp(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			// When nothing can handle the intent, e.g. no market app, the package name is shown as
			// a toast.
			showToast(activity, packageName);
		}
	}

}
