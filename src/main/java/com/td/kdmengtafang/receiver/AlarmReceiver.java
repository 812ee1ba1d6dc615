/*
 * Posts a fixed-text reminder through the push SDK and keeps a daily chain of alarms going. When
 * the alarm fires, onReceive wakes the screen, picks the activity a tap opens, posts the notice,
 * and then calls scheduleAlarms to set the next alarm one day ahead.
 */
package com.td.kdmengtafang.receiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.dh.pushsdk.DHPushSDKHelper;
import com.dh.pushsdk.entities.AppNoticePushInfo;
import com.library.dh.utils.IActivityManager;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.utils.Constants;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on while the notice is
		// posted, and the finally block releases it even if posting throws.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		wakeLock.acquire();
		// 显示通知
		try {
			// 控制显示DHPush SDK 启动的Activity
			Activity currentActivity = IActivityManager.getInstance()
					.lastActivity();
			if (currentActivity == null) {
				// 应用已经结束，点击推送消息启动的Activity为Launcher Activity
				DHPushSDKHelper.getInstance().setNoticeActivityClassName(
						context.getPackageName() + "." + "SplashActivity");
			} else {
				// 应用存在，点击推送消息启动的Activity为开发者指定的Activity
				DHPushSDKHelper.getInstance().setNoticeActivityClassName(
						context.getPackageName() + "." + "MainActivity");
			}
			AppNoticePushInfo noticeInfo = new AppNoticePushInfo();
			// The reminder always uses push id 1 and static text from Constants.
			noticeInfo.setPushId(1);
			noticeInfo.setPushTitel(Constants.TIP_NOTICE_TITLE);
			noticeInfo.setPushContext(Constants.TIP_NOTICE_CONTENT);
			noticeInfo.setPushTickerText(Constants.TIP_NOTICE_TICKER_TITLE);
			DHPushSDKHelper.getInstance().setNoticeIcon(R.drawable.ic_launcher);
			DHPushSDKHelper.getInstance().setNotice(context, noticeInfo);
		} finally {
			wakeLock.release();
		}
		// Rescheduling comes after the try block, so the next alarm is set only if posting the
		// notice did not throw.
		scheduleAlarms(context);
	}

	/**
	 * 系统广播定时器设置
	 * @param context
	 */
	static void scheduleAlarms(Context context) {
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, AlarmReceiver.class);
		// The same request code 0 and the same target intent are used each time, so the cancel
		// below matches and removes any earlier alarm before the new one is set.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		mgr.cancel(pi);
		// set is one-shot, so the daily repeat comes from onReceive calling this method again each
		// time it fires.
		mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ AlarmManager.INTERVAL_DAY, pi);
	}
}
