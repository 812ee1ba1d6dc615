/*
 * Collects device facts for the login SDK through static helpers: network class, subscriber id,
 * screen size, maker and model, and OS version. It also runs a login web dialog whose URL handler
 * passes a callback login to a listener. That listener is a static field read by LoginUrlHandler,
 * so init must run first to build the dialog and set it. release hides the dialog and drops it.
 */
package com.dh.loginsdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.dh.loginsdk.Listening.LoginListening;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.exception.DHException;
import com.dh.loginsdk.pay.PayManager;
import com.dh.loginsdk.util.UrlUtils;
import com.dh.loginsdk.webdialog.UrlInterceptor;
import com.dh.loginsdk.webdialog.WebDialog;
import com.dh.logsdk.log.Log;

import java.util.Map;

public class LoginManager {
	/**
	 * The most recent manager built by init; each init call replaces it.
	 */
	private static LoginManager instance;

	/**
	 * Static so that LoginUrlHandler reads it through the class; a later init replaces it for
	 * every instance.
	 */
	private static LoginListening listener;

	public LoginManager() {
	}

	/**
	 * Only the active network is checked, and no active network (null info) counts as not wifi.
	 */
	public static boolean isWifi(Context context) {
		boolean isWifi;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null) {
			isWifi = false;
		} else {
			isWifi = (info.getType() == ConnectivityManager.TYPE_WIFI);
		}

		return isWifi;
	}

	/**
	 * Replaces both the shared instance and the shared listener; the dialog is built in the
	 * private constructor, so the context it uses is fixed here.
	 */
	private static LoginManager init(Context context, LoginListening linstener) {
		instance = new LoginManager(context);
		listener = linstener;
		return instance;
	}

	// Returns 0 unknown, 1 wifi, 2 2G, 3 3G, 4 LTE
	public static int getNetworkType(Context ctx) {
		/** 未知 **/
		int netType = 0;

		ConnectivityManager connectMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();

		boolean isWifi = false;
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifi = true;
		}

		if (isWifi) {
			/** WIFI **/
			netType = 1;
		} else {

			// Not on wifi, so the radio type decides; if reading it throws, nType stays
			// NETWORK_TYPE_UNKNOWN and the result is 0.
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);

			int nType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
			try {
				nType = tm.getNetworkType();
			} catch (Exception ex) {

			}

			// Maps radio types to coarse classes, e.g. EDGE gives 2, HSPAP gives 3 and LTE gives
			// 4; any type not listed leaves netType at 0.
			switch (nType) {

			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				netType = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				netType = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				netType = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				netType = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				netType = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				netType = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netType = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				netType = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				netType = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				netType = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				netType = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				netType = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				netType = 4;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				netType = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				netType = 3;
				break;

			}
		}
		return netType;
	}

	private LoginManager(Context context) {
		// The LoginUrlHandler passed here is what lets callback URLs loaded in the dialog reach
		// the static listener.
		webDialog = new WebDialog(context, new LoginUrlHandler(), true);
	}

	private WebDialog webDialog = null;;

	private WebDialog getWebDialog() {
		return webDialog;
	}

	/**
	 * Loads, then shows; it does nothing once release has set the dialog to null, and any
	 * exception is logged and swallowed so callers never see it.
	 */
	private void loadUrl(String url) {
		try {
			if (webDialog != null) {
				webDialog.loadUrl(url);
				webDialog.showDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.toString());
		}
	}

	/**
	 * Nothing in this class recreates webDialog, so after this call the manager cannot show a
	 * dialog again.
	 */
	private void release() {
		if (webDialog != null) {
			webDialog.hideDialog();
			webDialog = null;
		}

	}

	/**
	 * Returns true only for the fixed login callback address with mod=callbackLogin; every other
	 * URL returns false.
	 */
	final class LoginUrlHandler implements UrlInterceptor {
		private LoginManager owner;

		@Override
		public final boolean intercept(String url) {
			boolean handled = false;
			// Only the base part is compared, so query parameters do not affect the match; they
			// are read below as a map.
			String baseUrl = UrlUtils.getBaseUrl(url);
			if ("http://login.gamesite.example/oauth/loginSDK.aspx".equals(baseUrl)) {
				Map<String, String> map = UrlUtils.getUrlParams(url);
				String mod = map.get("mod");
				if ("callbackLogin".equals(mod)) {
					/** 登录用户登录成功 **/
					if (LoginManager.listener != null) {
						try {
							// LoginReturn fields are filled from query parameters of the same
							// name; a failed conversion raises DHException, which turns into
							// OnFailure with code -1000 instead of OnSuccess.
							LoginReturn loginReturn = PayManager.mapToEntity(
									map, LoginReturn.class);
							LoginManager.listener.OnSuccess(loginReturn);
						} catch (DHException e) {
							e.printStackTrace();
							listener.OnFailure(-1000, e.toString());
						}
					}
					// The URL is marked handled even when no listener is set, so the callback is
					// consumed silently.
					handled = true;
				}
			}
			return handled;
		}
	}

	/**
	 * Returns the literal "UNKNOWN" when the SIM is not ready, when the id is null or empty, or
	 * when any call throws.
	 */
	public static String getSubscriberId(Context context) {
		String subscriberId = "UNKNOWN";

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			int nSimState = tm.getSimState();
			if (nSimState != TelephonyManager.SIM_STATE_READY) {
				return subscriberId;
			}

			subscriberId = tm.getSubscriberId();

			if (TextUtils.isEmpty(subscriberId)) {
				subscriberId = "UNKNOWN";
			}
		} catch (Exception e) {
			subscriberId = "UNKNOWN";
		}
		return subscriberId;
	}

	/**
	 * Height comes first, so a 1080 by 1920 portrait display gives "1920*1080"; if getMetrics
	 * throws, the new DisplayMetrics keeps its zero fields and the result is "0*0".
	 */
	public static String getScreenSize(Activity activity) {
		int screen_w = 0;
		int screen_h = 0;
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		try {
			display.getMetrics(dm);
			screen_w = dm.widthPixels;
			screen_h = dm.heightPixels;
		} catch (Exception ex) {
		}
		screen_w = dm.widthPixels;
		screen_h = dm.heightPixels;

		return screen_h + "*" + screen_w;
	}

	/**
	 * Joins manufacturer, device and model with '~' in that order.
	 */
	public static String getDeviceInfo() {
		String Manufacture = android.os.Build.MANUFACTURER;
		String Device = android.os.Build.DEVICE;
		String Model = android.os.Build.MODEL;

		return Manufacture + "~" + Device + "~" + Model;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Build.VERSION.SDK is the API level as a string.
	 */
	private static String getSdkVersion() {
		return android.os.Build.VERSION.SDK;
	}

}
