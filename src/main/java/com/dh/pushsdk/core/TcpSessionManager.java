package com.dh.pushsdk.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dh.pushsdk.DHPushSDKHelper;
import com.dh.pushsdk.net.tcp.callback.TcpCallbackHandler;
import com.dh.pushsdk.net.tcp.client.DhTcpClient;
import com.dh.pushsdk.net.tcp.server.TCPServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会话管理: holds the one push connection, the network type it was opened on, and the callback
 * handlers the messages received go to.
 */
public class TcpSessionManager {

	private static TcpSessionManager instance;

	private volatile DhTcpClient client;
	private volatile int sessionNetType;
	private final List<TcpCallbackHandler> handlers = new ArrayList<TcpCallbackHandler>();

	private TcpSessionManager() {
	}

	public static synchronized TcpSessionManager getInstance() {
		if (instance == null) {
			instance = new TcpSessionManager();
		}
		return instance;
	}

	/** 0 with no connected network, else the active network's ConnectivityManager type plus one. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() + 1;
	}

	/** Whether the push service may reconnect: push is open (DHPushSDKHelper.setPushServerOpen). */
	public static boolean isReconnectAllowed(Context context) {
		return DHPushSDKHelper.getInstance().isPushServerOpen(context);
	}

	public static void restartService(Context context) {
		context.startService(new Intent(context, TCPServer.class));
	}

	public int getSessionNetType() {
		return sessionNetType;
	}

	public void setSessionNetType(int netType) {
		this.sessionNetType = netType;
	}

	public DhTcpClient getClient() {
		return client;
	}

	public void setClient(DhTcpClient client) {
		this.client = client;
	}

	public boolean isConnected() {
		DhTcpClient current = client;
		return current != null && current.isConnected();
	}

	/** Closes the connection and forgets it and its network type. */
	public synchronized void closeConnection() {
		DhTcpClient current = client;
		client = null;
		sessionNetType = 0;
		if (current != null) {
			current.close();
		}
	}

	/** Called by a client whose connection ended: forgets it if it is still the current one. */
	public synchronized void onClosed(DhTcpClient closed) {
		if (client == closed) {
			client = null;
			sessionNetType = 0;
		}
	}

	public synchronized void addCallbackHandler(TcpCallbackHandler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeCallbackHandler(TcpCallbackHandler handler) {
		handlers.remove(handler);
	}

	/** Gives a received message to every handler that lists its command (main thread). */
	public void dispatch(HashMap<String, Object> map, int cmd, Object obj) {
		List<TcpCallbackHandler> copy;
		synchronized (this) {
			copy = new ArrayList<TcpCallbackHandler>(handlers);
		}
		for (TcpCallbackHandler handler : copy) {
			handler.handle(map, cmd, obj);
		}
	}
}
