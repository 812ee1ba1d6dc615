/*
 * Keeps the push service alive with an alarm: start() schedules a wakeup alarm that fires every
 * INTERVAL and starts TCPServer, and stop() cancels that same alarm and closes the session held by
 * TcpSessionManager. The single instance keeps an application context, replaced on every
 * getInstance call.
 */
package com.dh.pushsdk.net.tcp.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dh.pushsdk.core.TcpSessionManager;
import com.dh.pushsdk.net.tcp.server.TCPServer;

/**
 * 服务守护: start() sets a repeating alarm that starts TCPServer again (it reconnects when the
 * connection was lost); stop() cancels that alarm and closes the connection.
 */
public class TcpServiceController {

	/**
	 * Five minutes in milliseconds (5 * 60 * 1000 = 300000), used both as the repeat period and as
	 * the delay before the first firing.
	 */
	public static final long INTERVAL = 5 * 60 * 1000L;

	private static TcpServiceController instance;
	private Context context;

	private TcpServiceController(Context context) {
		this.context = context;
	}

	public static synchronized TcpServiceController getInstance(Context context) {
		if (instance == null) {
			instance = new TcpServiceController(context.getApplicationContext());
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Built the same way each time (request code 0 and the same service Intent), so the
	 * PendingIntent that stop() passes to cancel() matches the one start() scheduled.
	 */
	private PendingIntent restartIntent() {
		return PendingIntent.getService(context, 0, new Intent(context, TCPServer.class), 0);
	}

	public void start() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
				INTERVAL, restartIntent());
	}

	public void stop() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(restartIntent());
		TcpSessionManager.getInstance().closeConnection();
	}
}
