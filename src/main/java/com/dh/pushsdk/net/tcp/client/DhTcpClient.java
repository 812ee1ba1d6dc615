package com.dh.pushsdk.net.tcp.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dh.logsdk.log.Log;
import com.dh.pushsdk.core.TcpSessionManager;
import com.dh.pushsdk.entities.AppPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push connection. The wire carries one JSON object a line (UTF-8), each with its command
 * in "cmd". A reader thread takes the lines the server sends; on the main thread each pushed
 * message (CMD_PUSH_MESSAGE: pushId, type, contextText, url) goes out as an AppPushMessage
 * broadcast only to receivers holding the app's push-receive permission, and every message goes
 * to the callback handlers that list its command. Writes run on a thread of their own.
 */
public class DhTcpClient {

	/** Sent: appId, appKey, deviceId, package. */
	public static final int CMD_REGISTER = 1001;
	/** Received: pushId, type, contextText, url. */
	public static final int CMD_PUSH_MESSAGE = 1002;
	/** Sent: type, pushId of a message that was read. */
	public static final int CMD_READ = 1003;

	public static final String ACTION_PUSH_MESSAGE = "dianhun.action.app.push.message";
	public static final String EXTRA_PUSH_MESSAGE = "APP_DH_PUSH_MESSAGE";
	/** Appended to the package name: the permission a receiver needs to get pushed messages. */
	public static final String PERMISSION_SUFFIX = ".dianhuan.permission.push.message.receive";

	private static final String TAG = "DH_DhTcpClient";

	private final Context context;
	private final Socket socket;
	private final OutputStream out;
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean closed;

	public DhTcpClient(Context context, Socket socket) throws IOException {
		this.context = context.getApplicationContext();
		this.socket = socket;
		this.out = socket.getOutputStream();
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				read(in);
			}
		}, "DH_TcpReader").start();
	}

	public Socket getSession() {
		return socket;
	}

	public boolean isConnected() {
		return !closed && socket.isConnected() && !socket.isClosed();
	}

	/** Queues one line; a failed write closes the connection. */
	public void send(JSONObject message) {
		final byte[] line;
		try {
			line = (message.toString() + "\n").getBytes("UTF-8");
		} catch (IOException e) {
			return;
		}
		if (closed) {
			return;
		}
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					out.write(line);
					out.flush();
				} catch (IOException e) {
					Log.e(TAG, "send: " + e);
					close();
				}
			}
		});
	}

	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		writer.shutdown();
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		TcpSessionManager.getInstance().onClosed(this);
	}

	private void read(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				try {
					final JSONObject json = new JSONObject(line);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							onMessage(json);
						}
					});
				} catch (JSONException e) {
					Log.e(TAG, "bad line: " + line);
				}
			}
		} catch (IOException e) {
			Log.v(TAG, "read ended: " + e);
		}
		close();
	}

	private void onMessage(JSONObject json) {
		int cmd = json.optInt("cmd");
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		Object obj = json;
		if (cmd == CMD_PUSH_MESSAGE) {
			AppPushMessage message = new AppPushMessage();
			message.setPushId(json.optInt("pushId"));
			message.setAppPushType(json.optInt("type"));
			message.setContextText(json.optString("contextText"));
			message.setURL(json.optString("url"));
			Intent intent = new Intent(ACTION_PUSH_MESSAGE);
			intent.putExtra(EXTRA_PUSH_MESSAGE, message);
			context.sendBroadcast(intent, context.getPackageName() + PERMISSION_SUFFIX);
			obj = message;
		}
		TcpSessionManager.getInstance().dispatch(map, cmd, obj);
	}
}
