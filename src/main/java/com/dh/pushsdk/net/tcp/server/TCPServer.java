package com.dh.pushsdk.net.tcp.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.dh.logsdk.log.Log;
import com.dh.pushsdk.DHPushSDKHelper;
import com.dh.pushsdk.Listening.ConnectTcpSessionListener;
import com.dh.pushsdk.core.TcpSessionManager;
import com.dh.pushsdk.net.tcp.client.DhTcpClient;
import com.dh.pushsdk.net.tcp.task.TcpConnectTask;
import com.dh.pushsdk.net.tcp.task.TcpServiceController;

/**
 * 服务端.
 * 
 */
public class TCPServer extends Service implements Callback {

	private static boolean isStartService = false;
	private static TCPServer instance;
	private WakeLock wakeLock;

	private TCPServer$NetWorkBroadcast netWorkBroadcast;

	
	/**
	 * Runs on the thread that created handler in onCreate. what 1 carries a connect failure (arg1
	 * error number, obj message) and what 2 the connected DhTcpClient. With no SDK listener set,
	 * the message is dropped.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		ConnectTcpSessionListener listener = DHPushSDKHelper.getInstance().getTcpSessionListener();
		switch (msg.what) {
		case 1:
			if (listener != null) {
				listener.OnFailure(msg.arg1, String.valueOf(msg.obj));
			}
			break;
		case 2:
			if (listener != null) {
				listener.OnSuccess((DhTcpClient) msg.obj);
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public void onCreate() {
		
		super.onCreate();
		Log.v(TAG_TAG, "tcp service is onCreate");
		// Only the first instance sets the static flag, and onStartCommand reads it to choose
		// between starting and stopping the controller.
		if (instance == null) {
			instance = this;
			isStartService = true;
		}
		// Static so the connect listener can post to it; it must exist before onStartCommand
		// starts a connect task.
		handler = new Handler(this);
		
		if (netWorkBroadcast == null) {
			Log.v(TAG_TAG, "open network broadcast");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			netWorkBroadcast = new TCPServer$NetWorkBroadcast(this);
			registerReceiver(netWorkBroadcast, filter);
		}
		
		// A partial wake lock keeps the CPU running with the screen off; onDestroy releases it.
		if (wakeLock == null) {
			Log.v(TAG_TAG, "Acquiring wake lock");
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
					.getCanonicalName());
			wakeLock.acquire();
		}

	}

	
	@Override
	public void onDestroy() {

		super.onDestroy();
		try {
			Log.v(TAG_TAG, "tcp \u670d\u52a1\u7ed3\u675f");
			if (netWorkBroadcast != null) {
				unregisterReceiver(netWorkBroadcast);
				netWorkBroadcast = null;
			}
			instance = null;
			isStartService = false;
			// 释放锁
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			Log.e(TAG_TAG, e.toString());
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e(TAG_TAG, "onLowMemory warn");
	}

	
	/**
	 * Starts a connect task only when a network is present (type above 0) and no session is
	 * connected. START_NOT_STICKY means the system won't recreate the service after killing it;
	 * NetWorkBroadcast starts it again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.v(TAG_TAG, "onStartCommand:-->>>isStartService:" + isStartService);
		if (isStartService) {
			TcpServiceController.getInstance(this).start();

			TcpSessionManager manager = TcpSessionManager.getInstance();
			if (manager.getNetworkType(this) > 0) {
				if (!manager.isConnected()) {
					// 启动连接TCP Session 线程
					Log.v(TAG_TAG, "connectTcpSessionThread is will start ");
					TcpConnectTask.create(this, connectTcpListener).start();
				}
			}
			Log.v(TAG_TAG, "app servcer \u542f\u52a8");
		} else {
			TcpServiceController.getInstance(this).stop();
		}

		return START_NOT_STICKY;
	}

	
	private TCPServer$connectTcpListener connectTcpListener = new TCPServer$connectTcpListener(this);
	
	static Handler handler;
	
	/**
	 * 日志标志
	 */
	private static final String TAG_TAG = "DH_TCPServer";

}
