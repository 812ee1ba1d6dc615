/*
 * Keeps one random device id in SdkPreferences: a UUID without dashes, 32 hex characters.
 * getDeviceId is synchronized so two first calls cannot each create and save a different id.
 */
package com.dh.loginsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.dh.loginsdk.prefs.SdkPreferences;

import java.util.UUID;

public class DeviceIdUtils {

	private static final String KEY = "dh_device_id";

	/**
	 * 设备号：第一次调用时生成并保存，之后同一安装内不变
	 */
	public static synchronized String getDeviceId(Context context) {
		SdkPreferences prefs = SdkPreferences.getInstance(context);
		String id = prefs.getString2(KEY);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.putString2(KEY, id);
		}
		return id;
	}

}
