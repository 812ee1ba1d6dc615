/*
 * Process-wide wrapper over one private SharedPreferences file; every write commits synchronously,
 * and reads give "" or false for absent keys.
 */
package com.dh.loginsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录SDK自己的存储（token、uid、用户名、游客标记、设备号）
 */
public class SdkPreferences {

	private static final String NAME = "dh_loginsdk";

	private static SdkPreferences instance;

	private Context appContext;

	private SharedPreferences sp;

	private SdkPreferences(Context context) {
		appContext = context.getApplicationContext();
		sp = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SdkPreferences getInstance(Context context) {
		// The cached instance is rebuilt whenever the given context's application context differs
		// from the one it holds.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new SdkPreferences(context);
		}
		return instance;
	}

	public String getString2(String key) {
		return sp.getString(key, "");
	}

	public void putString2(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean2(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBoolean2(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void putLong2(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public boolean remove(String... keys) {
		SharedPreferences.Editor editor = sp.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		// All removals go in one commit, and the return value is that commit's success flag, which
		// LogoutUtils.logout passes on.
		return editor.commit();
	}

}
