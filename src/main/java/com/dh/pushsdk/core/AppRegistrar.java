package com.dh.pushsdk.core;

import android.content.Context;

import com.dh.logsdk.log.Log;
import com.dh.pushsdk.DHPushSDKHelper;
import com.dh.pushsdk.net.tcp.client.DhTcpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用注册: tells the push server, on the current connection, which app and device it serves.
 */
public class AppRegistrar {

	private static final String TAG = "DH_AppRegistrar";

	/** Returns false when there is no connection to send on. */
	public static boolean register(Context context, int appId, String appKey) {
		DhTcpClient client = TcpSessionManager.getInstance().getClient();
		if (client == null) {
			Log.e(TAG, "register: not connected");
			return false;
		}
		try {
			JSONObject reg = new JSONObject();
			reg.put("cmd", DhTcpClient.CMD_REGISTER);
			reg.put("appId", appId);
			reg.put("appKey", appKey);
			reg.put("deviceId", DHPushSDKHelper.getInstance().getPhoneIEMI(context));
			reg.put("package", context.getPackageName());
			client.send(reg);
			return true;
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}
}
