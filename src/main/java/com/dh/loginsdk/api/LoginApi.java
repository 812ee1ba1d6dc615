/*
 * Client for the login server's form endpoints. Each public method starts from appParams, adds its
 * own fields and passes post an endpoint name, a listener and an Answer parser. post sends the
 * form on a new background thread, then reports on the main thread. A reply other than 200, or a
 * thrown exception, goes to OnFailure with the HTTP code or -1; otherwise Answer.parse builds the
 * result, and a parse exception becomes OnFailure(-2). uploadMobileLog and setChannelSource pass
 * no listener or parser, so their outcome is only logged on failure.
 */
package com.dh.loginsdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.Listening.BindListening;
import com.dh.loginsdk.Listening.CheckBindListening;
import com.dh.loginsdk.Listening.CheckTokenListening;
import com.dh.loginsdk.Listening.GetTokenListening;
import com.dh.loginsdk.Listening.IObjectListening;
import com.dh.loginsdk.Listening.LoginListening;
import com.dh.loginsdk.dialog.LoginManager;
import com.dh.loginsdk.entities.BindReturn;
import com.dh.loginsdk.entities.CheckBindReturn;
import com.dh.loginsdk.entities.CheckTokenReturn;
import com.dh.loginsdk.entities.GetTokenReturn;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.entities.LoginType;
import com.dh.loginsdk.entities.UpMobileLogInfo;
import com.dh.loginsdk.util.DeviceIdUtils;
import com.dh.loginsdk.webdialog.RequestParams2;
import com.dh.logsdk.log.Log;

import net.tsz.afinal.ObjectEntity;
import net.tsz.afinal.db.sqlite.ObjectJson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 登录服务器接口。请求在后台线程发出（表单POST，应答JSON），回调在主线程。
 * 网络或服务器错误回调 OnFailure：HTTP错误码，连不上为 -1，应答无法解析为 -2。
 */
public class LoginApi {

	/**
	 * Each endpoint URL is this prefix with the endpoint name appended directly, e.g. the
	 * checktoken call posts to BASE_URL + "checktoken", so the prefix must keep its trailing
	 * slash.
	 */
	public static final String BASE_URL = "https://api.sdkhost.example/sdkapi/";

	/** 取登录页地址和登录页令牌 **/
	public static void getToken(final GetTokenListening listener) {
		RequestParams2 params = appParams();
		post("gettoken", params, listener, new Answer<GetTokenReturn>() {
			@Override
			public GetTokenReturn parse(String json) throws Exception {
				return ObjectJson.fromJson(json, GetTokenReturn.class);
			}
		});
	}

	/** 检查token是否有效 **/
	public static void checkToken(final CheckTokenListening listener, String uid, String username, String token) {
		RequestParams2 params = appParams();
		params.put("uid", uid);
		params.put("username", username);
		params.put("token", token);
		post("checktoken", params, listener, new Answer<CheckTokenReturn>() {
			@Override
			public CheckTokenReturn parse(String json) throws Exception {
				return ObjectJson.fromJson(json, CheckTokenReturn.class);
			}
		});
	}

	/** 游客登录（按设备号）；设备已绑定账号时应答带这个账号的用户名 **/
	public static void login(Activity activity, final LoginListening listener) {
		RequestParams2 params = appParams();
		params.put("deviceid", DeviceIdUtils.getDeviceId(activity));
		post("tourist", params, listener, new Answer<LoginReturn>() {
			@Override
			public LoginReturn parse(String json) throws Exception {
				LoginReturn loginReturn = ObjectJson.fromJson(json, LoginReturn.class);
				loginReturn.setLoginType(LoginType.LoginType_Quick_Visitor);
				// A null or empty username marks a pure visitor and gives tourist true; a device
				// already bound returns that account's name, so tourist is false.
				loginReturn.setTourist(TextUtils.isEmpty(loginReturn.getUsername()));
				return loginReturn;
			}
		});
	}

	/** 查询设备是否绑定了账号 **/
	public static void checkBind(Context context, final CheckBindListening listener) {
		RequestParams2 params = appParams();
		params.put("deviceid", DeviceIdUtils.getDeviceId(context));
		post("checkbind", params, listener, new Answer<CheckBindReturn>() {
			@Override
			public CheckBindReturn parse(String json) throws Exception {
				// getInt throws when result is missing or not a number, and post turns that into
				// OnFailure(-2).
				int result = new JSONObject(json).getInt("result");
				CheckBindReturn checkBindReturn = new CheckBindReturn();
				if (result == 1) {
					checkBindReturn.setBindType(CheckBindReturn.CheckBindReturnType.HadBind);
				} else if (result == 0) {
					checkBindReturn.setBindType(CheckBindReturn.CheckBindReturnType.UnBind);
				} else {
					// Any other code, e.g. 2, is reported as Err through OnSuccess, not through
					// OnFailure.
					checkBindReturn.setBindType(CheckBindReturn.CheckBindReturnType.Err);
				}
				return checkBindReturn;
			}
		});
	}

	/** 把本设备（游客uid）绑定到账号；BindReturn.getResult() 1 成功, 0 账号或密码错误, -1 设备已绑定 **/
	public static void bind(Context context, String uid, String account, String password, final BindListening listener) {
		RequestParams2 params = appParams();
		params.put("deviceid", DeviceIdUtils.getDeviceId(context));
		params.put("uid", uid);
		params.put("account", account);
		params.put("password", password);
		post("bind", params, listener, new Answer<BindReturn>() {
			@Override
			public BindReturn parse(String json) throws Exception {
				return ObjectJson.fromJson(json, BindReturn.class);
			}
		});
	}

	/** 上传手机信息 **/
	public static void uploadMobileLog(Activity activity, String uid) {
		UpMobileLogInfo info = new UpMobileLogInfo();
		info.setNetWorkType(LoginManager.getNetworkType(activity));
		info.setSim(LoginManager.getSubscriberId(activity));
		info.setDisplayScreen(LoginManager.getScreenSize(activity));
		info.setDeviceName(LoginManager.getDeviceInfo());
		info.setVersion(LoginManager.getOsVersion());
		info.setMobileinfo(DeviceIdUtils.getDeviceId(activity));
		info.setAccountId(uid);
		RequestParams2 params = appParams();
		try {
			// Every declared field except those ObjectEntity.getIgoreKeyField lists becomes a form
			// field under its Java name; String.valueOf turns a null field into the text "null",
			// not an empty value.
			for (Field field : UpMobileLogInfo.class.getDeclaredFields()) {
				if (!ObjectEntity.getIgoreKeyField(UpMobileLogInfo.class).contains(field)) {
					field.setAccessible(true);
					params.put(field.getName(), String.valueOf(field.get(info)));
				}
			}
		} catch (IllegalAccessException e) {
			// An access failure ends the loop early, but the request is still sent with the fields
			// added so far.
			Log.e(e.toString());
		}
		// With no listener and no parser a failure is only logged, and a 200 reply is dropped
		// unread.
		LoginApi.<Void>post("mobilelog", params, null, null);
	}

	/** 上报渠道来源 **/
	public static void setChannelSource(Activity activity, String uid, String account) {
		LoginSDKConfig config = DHLoginSDKHelper.getInstance().getLoginSDKConfig();
		RequestParams2 params = appParams();
		params.put("uid", uid);
		params.put("account", account);
		params.put("mainchannel", config.getMainChannel());
		params.put("secochannel", config.getSecoChannel());
		LoginApi.<Void>post("channel", params, null, null);
	}

	/**
	 * Base form of every request: the config's appId as text, put first so it leads the encoded
	 * body.
	 */
	private static RequestParams2 appParams() {
		RequestParams2 params = new RequestParams2();
		params.put("appId", String.valueOf(DHLoginSDKHelper.getInstance().getLoginSDKConfig().getAppID()));
		return params;
	}

	/**
	 * Runs on the main thread on a 200 reply; any exception it throws is reported as
	 * OnFailure(-2).
	 */
	interface Answer<T> {
		T parse(String json) throws Exception;
	}

	private static <T> void post(final String path, final RequestParams2 params,
			final IObjectListening<T> listener, final Answer<T> answer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String body;
				try {
					// One connection per call, with 10 second connect and read timeouts; any
					// exception here, a timeout included, leaves code -1 and the exception text as
					// body.
					HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(params.encode().getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					// Codes below 400 are read from the normal stream, others from the error
					// stream, which can be null and then gives an empty body.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					if (in != null) {
						byte[] chunk = new byte[4096];
						for (int n; (n = in.read(chunk)) > 0;) {
							buf.write(chunk, 0, n);
						}
						in.close();
					}
					body = buf.toString("UTF-8");
					conn.disconnect();
					// Any code other than 200, even 201, counts as failure; the body then starts
					// with the code, e.g. "http 500 " followed by the server text.
					if (code != HttpURLConnection.HTTP_OK) {
						body = "http " + code + " " + body;
					}
				} catch (Exception e) {
					code = -1;
					body = e.toString();
				}
				final int fCode = code;
				final String fBody = body;
				// The Handler is built on the worker thread but bound to the main looper, so
				// listeners run where they may touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (fCode != HttpURLConnection.HTTP_OK) {
							Log.e(path + " failed: " + fBody);
							if (listener != null) {
								listener.OnFailure(fCode, fBody);
							}
							return;
						}
						if (answer == null) {
							return;
						}
						T value;
						try {
							value = answer.parse(fBody);
						} catch (Exception e) {
							Log.e(path + " bad answer: " + e);
							listener.OnFailure(-2, "bad answer: " + e);
							return;
						}
						listener.OnSuccess(value);
					}
				});
			}
		}).start();
	}

}
