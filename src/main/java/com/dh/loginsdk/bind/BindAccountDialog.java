/*
 * Dialog that binds the current visitor device to an account. The bind button checks the input and
 * the stored session, then calls LoginApi.bind with a BindCallback. On success that callback
 * stores the account's session in SdkPreferences and forwards the result to the caller's
 * BindListening. The register link opens a registration web page and copies the new username into
 * the account field. Instances come only from create.
 */
package com.dh.loginsdk.bind;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.Listening.BindListening;
import com.dh.loginsdk.Listening.LoginListening;
import com.dh.loginsdk.R;
import com.dh.loginsdk.api.LoginApi;
import com.dh.loginsdk.entities.BindReturn;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.RegType;
import com.dh.loginsdk.pay.PayManager;
import com.dh.loginsdk.prefs.SdkPreferences;
import com.dh.loginsdk.util.ToastUtils;
import com.dh.loginsdk.webdialog.RequestParams2;
import com.dh.logsdk.log.Log;

/**
 * 把游客设备绑定到点魂账号：输入账号密码，检查后交给服务器绑定，结果回调给BindListening
 */
public class BindAccountDialog extends Dialog {

	/** 账号：4到16位字母、数字或下划线 **/
	private static final String ACCOUNT_PATTERN = "[A-Za-z0-9_]{4,16}";

	private BindListening listener;

	private EditText accountEdt;

	private EditText passwordEdt;

	/**
	 * Taps outside do not close the dialog; the three clickable views share one ClickListener that
	 * dispatches on view id.
	 */
	private BindAccountDialog(Context context, BindListening listener) {
		super(context, R.style.dh_login_CustomDialogAnim);
		this.listener = listener;
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dh_login_dialog_bind_layout);
		accountEdt = (EditText) findViewById(R.id.account_edt);
		passwordEdt = (EditText) findViewById(R.id.password_edt);
		View.OnClickListener click = new ClickListener();
		findViewById(R.id.bind_btn).setOnClickListener(click);
		findViewById(R.id.register_account_tv).setOnClickListener(click);
		findViewById(R.id.img_close).setOnClickListener(click);
	}

	public static BindAccountDialog create(Context context, BindListening listener) {
		return new BindAccountDialog(context, listener);
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	private void bind() {
		Context context = getContext();
		// The account is trimmed but the password is not, so " ab_1 " passes as "ab_1" while
		// spaces in a password are sent as typed.
		String account = accountEdt.getText().toString().trim();
		String password = passwordEdt.getText().toString();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			ToastUtils.showToast(context, context.getString(R.string.dh_login_tip_bind_account_input_null_));
			return;
		}
		if (!account.matches(ACCOUNT_PATTERN)) {
			ToastUtils.showToast(context, context.getString(R.string.dh_login_tip_bind_account_input_zifu_));
			return;
		}
		// Binding needs a logged-in visitor: an empty stored uid or a false dh_tourist flag stops
		// here with a toast, before any request.
		SdkPreferences prefs = SdkPreferences.getInstance(context);
		String uid = prefs.getString2("dh_uid");
		if (TextUtils.isEmpty(uid)) {
			ToastUtils.showToast(context, context.getString(R.string.dh_login_bind_account_not_login_));
			return;
		}
		if (!prefs.getBoolean2("dh_tourist")) {
			ToastUtils.showToast(context, context.getString(R.string.dh_login_bind_account_not_tourist_));
			return;
		}
		LoginApi.bind(context, uid, account, password, new BindCallback());
	}

	private void register() {
		// The invite code comes from the listener; with no listener, an empty code or an appId of
		// 0 or less, nothing opens and only a log line is written.
		String code = listener == null ? null : listener.getRegAccountCode(RegType.BIND_ACCOUNT_REG);
		int appId = DHLoginSDKHelper.getInstance().getLoginSDKConfig().getAppID();
		if (TextUtils.isEmpty(code) || appId <= 0) {
			Log.v("not set bind reg account code or appid");
			return;
		}
		PayManager regHelper = PayManager.create(getContext(), new LoginListening() {
			@Override
			public void OnSuccess(LoginReturn t) {
				// 注册好的账号填进输入框，输入密码后绑定
				accountEdt.setText(t.getUsername());
			}
		});
		regHelper.setDialogStyle(R.string.dh_login_register_account_header_);
		RequestParams2 params = new RequestParams2();
		params.put("invitecode", code);
		params.put("appId", String.valueOf(appId));
		// The query holds invitecode then appId, in that order, encoded by RequestParams2.
		regHelper.loadUrl("http://passport.reghost.example/reg.html" + "?" + params.encode());
	}

	final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.bind_btn) {
				bind();
			} else if (id == R.id.register_account_tv) {
				register();
			} else if (id == R.id.img_close) {
				dismiss();
			}
		}
	}

	final class BindCallback extends BindListening {
		@Override
		public void OnSuccess(BindReturn t) {
			Context context = getContext();
			// Only result 1 counts as bound; the stored session is replaced before the dialog
			// closes and before the caller is told.
			if (t.getResult() == 1) {
				// 绑定后本设备就是这个账号登录
				SdkPreferences prefs = SdkPreferences.getInstance(context);
				prefs.putBoolean2("dh_tourist", false);
				prefs.putString2("dh_token", t.getToken());
				prefs.putString2("dh_uid", t.getUid());
				prefs.putString2("dh_username", t.getUsername());
				ToastUtils.showToast(context, context.getString(R.string.dh_login_bind_account_success_));
				dismiss();
				if (listener != null) {
					listener.OnSuccess(t);
				}
			} else {
				// Other results take the failure path with the result as error number, e.g. result
				// 0 calls OnFailure(0, "bind result 0").
				OnFailure(t.getResult(), "bind result " + t.getResult());
			}
		}

		@Override
		public void OnFailure(int errorNo, String strMsg) {
			Context context = getContext();
			ToastUtils.showToast(context, context.getString(R.string.dh_login_bind_account_fail_));
			if (listener != null) {
				listener.OnFailure(errorNo, strMsg);
			}
		}
	}

}
