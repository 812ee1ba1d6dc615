/*
 * Runs a background Android service that keeps a push TCP session alive. On creation it registers
 * a connectivity receiver, creates the static handler and takes a partial wake lock; each start
 * command then starts the service controller and, if a network is present and no session is
 * connected, launches a connect task. That task reports to ConnectTcpListener, which stores or
 * clears the client in TcpSessionManager and posts a message to the handler. handleMessage then
 * forwards the result to the SDK-wide session listener on the main thread. onDestroy unregisters
 * the receiver, clears the static state and releases the lock.
 */
package com.dh.pushsdk.net.tcp.server;

import android.app.Service;
import android.content.BroadcastReceiver;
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
import com.dh.pushsdk.core.AppRegistrar;
import com.dh.pushsdk.core.TcpSessionManager;
import com.dh.pushsdk.entities.AppInfo;
import com.dh.pushsdk.net.tcp.client.DhTcpClient;
import com.dh.pushsdk.net.tcp.task.TcpConnectTask;
import com.dh.pushsdk.net.tcp.task.TcpServiceController;

/**
 * 服务端.
 * 
 */
public class TCPServer extends Service implements Callback {

	/**
	 * True between an onCreate that found no live instance and onDestroy; while false,
	 * onStartCommand stops the controller instead of connecting.
	 */
	private static boolean isStartService = false;
	private static TCPServer instance;
	/**
	 * Partial wake lock held from onCreate to onDestroy, so the CPU keeps running for the socket
	 * while the screen is off.
	 */
	private WakeLock wakeLock;

	private NetWorkBroadcast netWorkBroadcast;

	
	@Override
	public boolean handleMessage(Message msg) {
		
		// Fetched for every message; when it is null the result is dropped.
		ConnectTcpSessionListener listener = DHPushSDKHelper.getInstance().getTcpSessionListener();
		switch (msg.what) {
		// Posted by ConnectTcpListener.OnFailure with the error number in arg1 and the message in
		// obj; String.valueOf turns a null message into "null".
		case 1:
			if (listener != null) {
				listener.OnFailure(msg.arg1, String.valueOf(msg.obj));
			}
			break;
		// Posted by OnSuccess with the connected client in obj.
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
		// Returning null forbids binding, so the service is driven only through startService.
		return null;
	}

	
	@Override
	public void onCreate() {
		
		super.onCreate();
		Log.v(TAG_TAG, "tcp service is onCreate");
		if (instance == null) {
			instance = this;
			isStartService = true;
		}
		// The static handler must exist before any connect task reports back; that holds because
		// tasks start only in onStartCommand, which runs after onCreate.
		handler = new Handler(this);
		
		if (netWorkBroadcast == null) {
			Log.v(TAG_TAG, "open network broadcast");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			netWorkBroadcast = new NetWorkBroadcast(this);
			registerReceiver(netWorkBroadcast, filter);
		}
		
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
		// Exceptions are logged rather than thrown, so a failing step does not crash the destroy.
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

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.v(TAG_TAG, "onStartCommand:-->>>isStartService:" + isStartService);
		if (isStartService) {
			TcpServiceController.getInstance(this).start();

			TcpSessionManager manager = TcpSessionManager.getInstance();
			// A type above 0 means some network is up; with 0 no connection is attempted.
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

		// START_NOT_STICKY means the system will not recreate the service after killing it, so
		// restarts depend on explicit startService calls such as NetWorkBroadcast's.
		return START_NOT_STICKY;
	}

	
	private ConnectTcpListener connectTcpListener = new ConnectTcpListener(this);
	
	static Handler handler;
	
	/**
	 * 日志标志
	 */
	private static final String TAG_TAG = "DH_TCPServer";

	static class NetWorkBroadcast extends BroadcastReceiver {

		NetWorkBroadcast(TCPServer server) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				TcpSessionManager manager = TcpSessionManager.getInstance();
				int networkType = TcpSessionManager.getNetworkType(context);
				int sessionNetType = manager.getSessionNetType();
				Log.v(TAG_TAG, "NetWork has change " + networkType + "   " + "sessionNetType : " + sessionNetType);
				// If the session was made on type 1 and the network now reports 1, the service is
				// restarted, and it reconnects only if not connected. If the network reports 2 or
				// 0, the connection is closed. A sessionNetType of 0 (none recorded) lets any
				// positive type restart.
				if ((networkType > 0) && ((sessionNetType == networkType) || (sessionNetType == 0))) {
					context.startService(new Intent(context, TCPServer.class));
					return;
				}
				Log.v(TAG_TAG, "close tcp connect ");
				manager.closeConnection();
				return;
			} catch (Exception e) {
				Log.e(TAG_TAG, "NetWorkBroadcast : " + e.getMessage());
			}
		}
	}

	static class ConnectTcpListener extends ConnectTcpSessionListener {

		private TCPServer server;

		ConnectTcpListener(TCPServer server) {
			this.server = server;
		}

		@Override
		public void OnFailure(int errorNo, String errorMsg) {
			super.OnFailure(errorNo, errorMsg);
			Log.d(TAG_TAG, "IoSession \u8fde\u63a5\u5931\u8d25" + "  errorNo-->>" + errorNo + 
				" errorMsg-->>" + errorMsg);
			TcpSessionManager manager = TcpSessionManager.getInstance();
			manager.setClient(null);
			// errorNo fills both arg1 and arg2; handleMessage reads only arg1.
			Message msg = TCPServer.handler.obtainMessage(1, errorNo, errorNo, errorMsg);
			TCPServer.handler.sendMessage(msg);
		}

		@Override
		public void OnSuccess(DhTcpClient client) {
			super.OnSuccess(client);
			TcpSessionManager manager = TcpSessionManager.getInstance();
			manager.setClient(client);
			// Records the network type at connect time; NetWorkBroadcast compares against it on
			// later changes.
			manager.setSessionNetType(TcpSessionManager.getNetworkType(this.server));
			Log.v(TAG_TAG, "IoSession \u8fde\u63a5 :" + client.getSession());
			AppInfo appInfo = DHPushSDKHelper.getInstance().getAppInfo(this.server);
			// Registration runs on the callback's thread before the success message is posted.
			AppRegistrar.register(this.server.getApplicationContext(), appInfo.getAppID(), appInfo.getAppKey());
			Message msg = TCPServer.handler.obtainMessage(2, client);
			TCPServer.handler.sendMessage(msg);
		}
	}

}
