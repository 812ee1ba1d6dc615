/*
 * Logout removes the four session keys but keeps dh_device_id, so the device id survives logout.
 */
package com.dh.loginsdk.util;

import android.content.Context;

import com.dh.loginsdk.prefs.SdkPreferences;

public class LogoutUtils {

	/**
	 * 清除保存的登录信息，成功返回true
	 */
	public static boolean logout(Context context) {
		return SdkPreferences.getInstance(context).remove("dh_token", "dh_uid", "dh_username", "dh_tourist");
	}

}
