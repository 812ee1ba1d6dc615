/*
 * Application setup: turns off every xUtils LogUtils level, opens the "dh.db" database through
 * DbUtils into a static field, and has ScreenUtils read the display metrics.
 */
package com.library.dh;

import android.app.Application;

import com.library.dh.utils.ScreenUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

/**
 * 应用程序基类，初始化日志开关、数据库和屏幕信息
 * 
 */
public class BaseApplication extends Application {

	private final String dbName = "dh.db";
	/**
	 * Static, so getDbUtils returns null until onCreate has run.
	 */
	private static DbUtils dbUtils;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// 关闭日志输出
		LogUtils.allowD = false;
		LogUtils.allowE = false;
		LogUtils.allowI = false;
		LogUtils.allowV = false;
		LogUtils.allowW = false;
		LogUtils.allowWtf = false;
		LogUtils.allowD = false;
		
		dbUtils = DbUtils.create(getBaseContext(),dbName);
		ScreenUtils.getInstanse().getDm(getApplicationContext());
		
	}

	public static DbUtils getDbUtils() {

		return dbUtils;
	}
}
