package com.dh.pushsdk.net.tcp.task;

import android.content.Context;

import com.dh.logsdk.log.Log;
import com.dh.pushsdk.DHPushSDKHelper;
import com.dh.pushsdk.Listening.ConnectTcpSessionListener;
import com.dh.pushsdk.net.tcp.client.DhTcpClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接任务: connects to the push server (test or release host, DHPushSDKHelper.setSdkIsTest) on
 * a worker thread and reports OnSuccess with the new client, or OnFailure with ERROR_HOST or
 * ERROR_CONNECT, on that thread.
 */
public class TcpConnectTask implements Runnable {

	public static final String HOST_TEST = "push-test.dhsdk.example";
	public static final String HOST_RELEASE = "push.dhsdk.example";
	public static final int PORT = 38517;

	public static final int ERROR_HOST = 1;
	public static final int ERROR_CONNECT = 2;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final String TAG = "DH_TcpConnectTask";
	/** One connect at a time: the service is often started again while it is connecting. */
	private static final AtomicBoolean connecting = new AtomicBoolean();

	private final Context context;
	private final ConnectTcpSessionListener listener;

	private TcpConnectTask(Context context, ConnectTcpSessionListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	public static TcpConnectTask create(Context context, ConnectTcpSessionListener listener) {
		return new TcpConnectTask(context, listener);
	}

	/** Starts the connect thread, unless a connect is under way (its result is still to come). */
	public void start() {
		if (!connecting.compareAndSet(false, true)) {
			Log.v(TAG, "connect already under way");
			return;
		}
		new Thread(this, "DH_TcpConnect").start();
	}

	@Override
	public void run() {
		try {
			connect();
		} finally {
			connecting.set(false);
		}
	}

	private void connect() {
		String host = DHPushSDKHelper.getInstance().isSdkTest(context) ? HOST_TEST : HOST_RELEASE;
		Log.v(TAG, "connect " + host + ":" + PORT);
		Socket socket = new Socket();
		DhTcpClient client;
		try {
			socket.connect(new InetSocketAddress(host, PORT), CONNECT_TIMEOUT);
			client = new DhTcpClient(context, socket);
		} catch (UnknownHostException e) {
			listener.OnFailure(ERROR_HOST, "unknown host " + host);
			return;
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			listener.OnFailure(ERROR_CONNECT, e.toString());
			return;
		}
		listener.OnSuccess(client);
	}
}
