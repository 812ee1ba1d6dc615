package com.dh.pushsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.dh.logsdk.log.Log;
import com.dh.pushsdk.Listening.ConnectTcpSessionListener;
import com.dh.pushsdk.core.TcpSessionManager;
import com.dh.pushsdk.entities.AppInfo;
import com.dh.pushsdk.entities.AppNoticePushInfo;
import com.dh.pushsdk.net.tcp.client.DhTcpClient;
import com.dh.pushsdk.net.tcp.server.TCPServer;
import com.dh.pushsdk.net.tcp.task.TcpServiceController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Process-wide singleton of the push SDK. The settings the service needs (test or release host,
 * app id and key, push open, ring and shake) are kept in the SDK's preferences, since the service
 * may start in a fresh process.
 */
public class DHPushSDKHelper {

	/** Action of the intent a notification tap starts. */
	public static final String ACTION_NEW_MESSAGE = "dianhun.action.app.push.new_message";

	private static final String TAG = "DH_PushSDKHelper";
	private static final String PREFS = "dh_push_sdk";
	private static final String KEY_IS_TEST = "is_test";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_APP_KEY = "app_key";
	private static final String KEY_PUSH_OPEN = "push_open";
	private static final String KEY_RING = "notice_ring";
	private static final String KEY_SHAKE = "notice_shake";
	private static final String KEY_DEVICE_ID = "device_id";
	/** The one notification id of the app's notices. */
	private static final int NOTICE_ID = 1;

	private static DHPushSDKHelper instance;

	private String noticeActivityClassName;
	private int noticeIcon = android.R.drawable.stat_notify_chat;
	private ConnectTcpSessionListener tcpSessionListener;

	private DHPushSDKHelper() {
	}

	public static synchronized DHPushSDKHelper getInstance() {
		if (instance == null) {
			instance = new DHPushSDKHelper();
		}
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** true: the service connects to the test push host, false: to the release host. */
	public void setSdkIsTest(Context context, boolean isTest) {
		prefs(context).edit().putBoolean(KEY_IS_TEST, isTest).commit();
	}

	public boolean isSdkTest(Context context) {
		return prefs(context).getBoolean(KEY_IS_TEST, false);
	}

	public void setAppInfo(Context context, int appId, String appKey) {
		prefs(context).edit().putInt(KEY_APP_ID, appId).putString(KEY_APP_KEY, appKey).commit();
	}

	public AppInfo getAppInfo(Context context) {
		SharedPreferences sp = prefs(context);
		return new AppInfo(sp.getInt(KEY_APP_ID, 0), sp.getString(KEY_APP_KEY, null));
	}

	/** 开启推送: the service may connect, and reconnect after unlocking. */
	public void setPushServerOpen(Context context) {
		prefs(context).edit().putBoolean(KEY_PUSH_OPEN, true).commit();
	}

	/** 关闭推送: nothing reconnects the service. */
	public void setPushServerClose(Context context) {
		prefs(context).edit().putBoolean(KEY_PUSH_OPEN, false).commit();
	}

	public boolean isPushServerOpen(Context context) {
		return prefs(context).getBoolean(KEY_PUSH_OPEN, false);
	}

	public void startTCPService(Context context) {
		context.startService(new Intent(context, TCPServer.class));
	}

	/** Stops the keep-alive alarm and the connection, then the service. */
	public void stopTCPService(Context context) {
		TcpServiceController.getInstance(context).stop();
		context.stopService(new Intent(context, TCPServer.class));
	}

	public boolean isConnect() {
		return TcpSessionManager.getInstance().isConnected();
	}

	public void setNoticeRingState(Context context, boolean ring) {
		prefs(context).edit().putBoolean(KEY_RING, ring).commit();
	}

	public void setNoticeShakeState(Context context, boolean shake) {
		prefs(context).edit().putBoolean(KEY_SHAKE, shake).commit();
	}

	/** A device id made once and kept in the SDK's preferences. */
	public String getPhoneIEMI(Context context) {
		SharedPreferences sp = prefs(context);
		String id = sp.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	/** The activity (full class name) a notification tap starts. */
	public void setNoticeActivityClassName(String className) {
		this.noticeActivityClassName = className;
	}

	public void setNoticeIcon(int resId) {
		this.noticeIcon = resId;
	}

	/**
	 * 显示通知: title, ticker and text of info, with sound and vibration as the ring and shake
	 * states say (both on until set). The tap starts the notice activity with ACTION_NEW_MESSAGE.
	 * All notices share one notification id, so a later notice replaces the earlier notification
	 * and its tap, as the app keeps only one notice to open.
	 */
	public void setNotice(Context context, AppNoticePushInfo info) {
		Intent intent = new Intent(ACTION_NEW_MESSAGE);
		intent.setClassName(context.getPackageName(), noticeActivityClassName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, NOTICE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		SharedPreferences sp = prefs(context);
		int defaults = 0;
		if (sp.getBoolean(KEY_RING, true)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (sp.getBoolean(KEY_SHAKE, true)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(noticeIcon)
				.setTicker(info.getPushTickerText())
				.setContentTitle(info.getPushTitel())
				.setContentText(info.getPushContext())
				.setContentIntent(pi)
				.setDefaults(defaults)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTICE_ID, notification);
	}

	/** 设置已读: sends the read ack of a push message on the connection, if there is one. */
	public void setPushMsgIsRead(Context context, int type, int pushId) {
		DhTcpClient client = TcpSessionManager.getInstance().getClient();
		if (client == null) {
			Log.e(TAG, "setPushMsgIsRead: not connected, push " + pushId);
			return;
		}
		try {
			JSONObject ack = new JSONObject();
			ack.put("cmd", DhTcpClient.CMD_READ);
			ack.put("type", type);
			ack.put("pushId", pushId);
			client.send(ack);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	public ConnectTcpSessionListener getTcpSessionListener() {
		return tcpSessionListener;
	}

	/** Told of each connect result on the main thread (TCPServer.handleMessage). */
	public void setTcpSessionListener(ConnectTcpSessionListener listener) {
		this.tcpSessionListener = listener;
	}
}
