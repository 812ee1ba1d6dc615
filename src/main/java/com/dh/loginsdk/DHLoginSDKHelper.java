/*
 * A lazily created singleton that fronts the login SDK. It holds the channel configuration and
 * keeps one login dialog, which it reuses while that dialog's activity is alive. It passes logout,
 * device-info, tourist-flag and bind-status calls on to helper classes. Device info is gathered on
 * a new background thread and handed back on the activity's UI thread. Binding happens in two
 * steps: LoginApi.checkBind runs first, and BindCheckListener opens the bind dialog only when the
 * device is reported unbound.
 */
package com.dh.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.dh.loginsdk.Listening.BindListening;
import com.dh.loginsdk.Listening.CheckBindListening;
import com.dh.loginsdk.Listening.GetDeviceInfoListening;
import com.dh.loginsdk.Listening.LoginListening;
import com.dh.loginsdk.Listening.LogoutListening;
import com.dh.loginsdk.bind.BindAccountDialog;
import com.dh.loginsdk.dialog.LoginDialog2;
import com.dh.loginsdk.dialog.LoginManager;
import com.dh.loginsdk.entities.CheckBindReturn;
import com.dh.loginsdk.entities.DeviceInfo;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.prefs.SdkPreferences;
import com.dh.loginsdk.util.DeviceIdUtils;
import com.dh.loginsdk.util.LogoutUtils;
import com.dh.loginsdk.api.LoginApi;
import com.dh.logsdk.log.Log;

public class DHLoginSDKHelper {

	/**
	 * Set on the first getInstance call and returned by every later call.
	 */
	private static DHLoginSDKHelper instance;
	/**
	 * 从渠道获取配置信息
	 */
	private LoginSDKConfig loginConfig = new LoginSDKConfig();

	/**
	 * Kept across OpenLogin calls so that a dialog whose activity is still alive gets rebound
	 * rather than rebuilt.
	 */
	private LoginDialog2 loginDialog;

	// 获取版本信息
	public String getVersion() {
		return "1.1.3";
	}

	/**
	 * 设置渠道配置信息
	 * 
	 * @param lConfig
	 */
	public void setLoginConfig(LoginSDKConfig lConfig) {
		loginConfig = lConfig;
	}

	public LoginSDKConfig getLoginSDKConfig() {
		return loginConfig;
	}

	private DHLoginSDKHelper() {

		Log.d(" new create DHLoginSDKHelper");

	}

	public static DHLoginSDKHelper getInstance() {
		// The object is created on the first call only, so the constructor's log line appears
		// once.
		if (instance == null) {
			instance = new DHLoginSDKHelper();
		}

		return instance;

	}

	/**
	 * 调用登录界面
	 * 
	 * @param activity
	 * @param listener
	 */
	public void OpenLogin(Activity activity,

	final LoginListening listener) {

		// The old dialog is rebound to the new activity and listener only when its activity is
		// alive; otherwise a new dialog is created for this activity.
		if (loginDialog != null && loginDialog.isActivityAlive()) {

			loginDialog.bindActivity(activity, listener);

		} else {

			loginDialog = LoginDialog2.create(activity, listener);

		}

		// A dialog that is already showing is left alone; otherwise autoLogin is tried first, and
		// the dialog is shown only when autoLogin returns false.
		if (loginDialog.isShowing()) {

		} else {

			// 显示登录界面，前提是手机不是自动登录成功状态
			if (!loginDialog.autoLogin()) {

				loginDialog.showDialog();

			}

		}

	}

	/**
	 * 调用注销函数，注销登录账号
	 * 
	 * @param activity
	 * @param listener
	 */
	public void Logout(Context activity, final LogoutListening listener) {

		// 取消登陆
		boolean isLogout = LogoutUtils.logout(activity);

		// With a null listener the logout still runs, but its result is dropped.
		if (listener != null) {

			if (isLogout) {

				listener.OnSuccess(null);

			} else {

				// -5000 is the code used whenever LogoutUtils.logout returns false.
				listener.OnFailure(-5000, "logout fail ");

			}

		}

	}

	/**
	 * 获得手机硬件信息，如手机型号，SIM插入状态等
	 * 
	 * @param activity
	 * @param listener
	 */
	public void getDeviceinfo(final Activity activity,
			final GetDeviceInfoListening listener) {

		// Each call starts a fresh thread to collect the device fields; this method never calls
		// OnFailure.
		new Thread(new Runnable() {

			@Override
			public void run() {

				final DeviceInfo info = new DeviceInfo();

				info.setDeviceMode(LoginManager.getDeviceInfo());

				info.setDeviceNetWorkType(LoginManager
						.getNetworkType(activity));

				info.setDeviceSIM(LoginManager.getSubscriberId(activity));

				info.setDeviceDPI(LoginManager.getScreenSize(activity));

				info.setDeviceOSName("Android");

				info.setDeviceOSVersion(android.os.Build.VERSION.RELEASE);

				// Uses the same DeviceIdUtils value that getUniqueValue returns.
				info.setDeviceUniqueCode(getUniqueValue(activity));

				if (listener != null) {

					// The result is posted to the UI thread, so the listener may touch views; with
					// a null listener the collected info is discarded.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							listener.OnSuccess(info);

						}

					});

				}

			}

		}).start();

	}

	/**
	 * 获取手机唯一标识
	 * 
	 * @param activity
	 * @return 手机唯一标识
	 */
	public String getUniqueValue(Context activity) {

		return DeviceIdUtils.getDeviceId(activity);

	}

	/**
	 * @Title: Istourist
	 * @Description: 查看是否是游客
	 * @param context
	 * @return: 游客返回true,非游客返回false
	 */
	public boolean isTourist(Context context) {

		// Reads the stored flag under the key "dh_tourist".
		return SdkPreferences.getInstance(context).getBoolean2("dh_tourist");

	}

	/**
	 * Title: OpenBindAccount Description: 调用绑定账号和手机的界面
	 * 
	 * @param context
	 * @param listener
	 */
	public void OpenBindAccount(Context context, final BindListening listener) {

		// The bind dialog is not opened here; BindCheckListener opens it only after checkBind
		// reports the device unbound.
		CheckMobileIsBind(context, new BindCheckListener(context, listener));

	}

	/**
	 * Title: CheckMobileIsBind Description: 查看手机是否已经绑定账号
	 * 
	 * @param context
	 * @param listener
	 */
	public void CheckMobileIsBind(Context context,
			final CheckBindListening listener) {

		LoginApi.checkBind(context, listener);

	}

	// 绑定时判断是否已经绑定
	final class BindCheckListener extends CheckBindListening {

		public BindCheckListener(Context context, BindListening listening) {

			this.context = context;

			this.listening = listening;

		}

		private Context context;

		private BindListening listening;

		@Override
		public final void OnSuccess(CheckBindReturn t) {

			super.OnSuccess(t);

			// UnBind opens the bind dialog with the caller's BindListening, which then receives
			// the actual bind result.
			if (t.getBindType() == CheckBindReturn.CheckBindReturnType.UnBind) {

				// 调用绑定手机
				BindAccountDialog.create(context, listening).showDialog();

			} else {

				// HadBind reports -6000; any other type reports -6001. In both cases the message
				// is the type's description.
				if (t.getBindType() == CheckBindReturn.CheckBindReturnType.HadBind) {

					listening
							.OnFailure(-6000, t.getBindType().getDescribe());

				} else {

					listening
							.OnFailure(-6001, t.getBindType().getDescribe());
					
				}

			}

		}

		@Override
		public final void OnFailure(int errorNo, String strMsg) {

			super.OnFailure(errorNo, strMsg);

			// A failed check is passed to the bind listener with its code and message unchanged.
			listening.OnFailure(errorNo, strMsg);

		}

	}

}
