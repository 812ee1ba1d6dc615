/*
 * Hosts the pay-side web dialog and mapToEntity, a reflection helper that turns URL query
 * parameters into an entity; LoginManager uses this helper too. create builds a manager whose
 * WebDialog is wired to PayUrlHandler, then loadUrl or loadPayUrl fill and show the dialog.
 * release hides the dialog and drops it. When the dialog reaches the pay address with mod=reg, the
 * handler maps the parameters into a LoginReturn, marks it as a registration and passes it to the
 * listener.
 */
package com.dh.loginsdk.pay;

import android.content.Context;

import com.dh.loginsdk.Listening.LoginListening;
import com.dh.loginsdk.R;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginType;
import com.dh.loginsdk.exception.DHException;
import com.dh.loginsdk.util.UrlUtils;
import com.dh.loginsdk.webdialog.RequestParams2;
import com.dh.loginsdk.webdialog.UrlInterceptor;
import com.dh.loginsdk.webdialog.WebDialog;
import com.dh.logsdk.log.Log;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.ObjectEntity;

public class PayManager {

	/**
	 * a Map to a Entity
	 * 
	 * @param map
	 * @param clazz
	 * @return Entity
	 */
	public static <T> T mapToEntity(Map<String, String> map, Class<T> clazz)
			throws DHException {
		// Returns null for a null map; otherwise clazz needs a no-argument constructor that
		// newInstance can call.
		T t = null;

		if (map != null) {
			try {
				t = clazz.newInstance();
				// Only fields declared on clazz itself are filled, not inherited ones, and fields
				// in the ignore list from ObjectEntity are skipped.
				Field[] declaredFields = clazz.getDeclaredFields();

				List<Field> listIgore = ObjectEntity.getIgoreKeyField(clazz);

				// Map keys with no matching field are ignored, and fields whose name is not a key
				// keep their default values.
				for (int i = 0; i < declaredFields.length; i++) {
					Field field = declaredFields[i];
					if (listIgore.contains(field)) {
						continue;
					}
					// Accessibility is forced for the write and then put back for each field.
					boolean flag = field.isAccessible();
					field.setAccessible(true);
					// 取设变量明
					String fName = field.getName();

					// 如果已有了这个字段的数据
					if (map.containsKey(fName)) {
						// 如果是String型
						if (field.getType().equals(String.class)) {
							field.set(t, map.get(fName));
						} else if (field.getType().equals(int.class)) {
							// Values are parsed from their string form: "result"="1" sets an int
							// field to 1, while "abc" throws, and the whole call then fails with
							// DHException.
							field.set(t, Integer.valueOf(map.get(fName)));
						} else if (field.getType().equals(Boolean.class)) {
							field.set(t, Boolean.valueOf(map.get(fName)));
						} else if (field.getType().equals(long.class)) {
							field.set(t, Long.valueOf(map.get(fName)));
						} else if (field.getType().equals(Double.class)) {
							field.set(t, Double.valueOf(map.get(fName)));
						} else {
							// A field of any other type whose name is in the map is set to null
							// instead of being parsed.
							field.set(t, null);
						}
					}
					field.setAccessible(flag);
				}
			} catch (Exception e) {
				// Every failure, from reflection or from parsing, is replaced by one DHException
				// with a fixed message, and the cause is not attached.
				throw new DHException("EntityUtils Instance has error");
			}
		}

		return t;
	}

	private WebDialog webDialog;

	private LoginListening listener;

	/**
	 * Leaves webDialog and listener null, so loadUrl and loadPayUrl do nothing on an instance
	 * built this way.
	 */
	public PayManager() {
	}

	/** 创建PayManager对象 **/
	public static PayManager create(Context ctx,
			LoginListening loginLinstener) {
		return new PayManager(ctx, loginLinstener);
	}

	/**
	 * The dialog gets its own animation style, and the handler made here reads listener through
	 * this instance.
	 */
	private PayManager(Context ctx, LoginListening loginLinstener) {
		webDialog = new WebDialog(ctx, new PayUrlHandler(),
				R.style.dh_login_CustomDialogAnim, true);
		listener = loginLinstener;
	}

	private WebDialog getWebDialog() {
		return webDialog;
	}

	public final void loadUrl(String url) {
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
	 * Like loadUrl, but it posts params to url instead of doing a plain load.
	 */
	private void loadPayUrl(String url, RequestParams2 params) {
		try {
			if (webDialog != null) {
				webDialog.postUrl(url, params);
				webDialog.showDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.toString());
		}
	}

	private void release() {
		if (webDialog != null) {
			webDialog.hideDialog();
			webDialog = null;
		}
	}

	private void runScript(String script) {
		webDialog.setHeaderText(script);
	}

	public final void setDialogStyle(int ResID) {
		webDialog.setHeaderText(ResID);
	}

	final class PayUrlHandler implements UrlInterceptor {
		/**
		 * Bound to the enclosing manager, so intercept sees that manager's listener.
		 */
		private PayManager owner = PayManager.this;

		@Override
		public final boolean intercept(String url) {
			boolean flag = false;
			String _url = UrlUtils.getBaseUrl(url);
			// Only the base URL is compared; the parameters, including mod, are read from the full
			// URL.
			if ("dh://pay.gamesite.example/".equals(_url)) {
				Map<String, String> map = UrlUtils.getUrlParams(url);
				String mod = map.get("mod");
				if ("reg".equals(mod)) {
					if (owner.listener != null) {
						try {
							LoginReturn loginReturn = PayManager.mapToEntity(
									map, LoginReturn.class);
							// Registration results are always tagged LoginType_Reg and
							// non-tourist, overriding whatever the parameters set.
							loginReturn.setLoginType(LoginType.LoginType_Reg);
							loginReturn.setTourist(false);
							
							owner.listener.OnSuccess(loginReturn);
						} catch (DHException e) {
							owner.listener.OnFailure(-1000, e.toString());
						}
					} else {
						Log.v("not set loginLinstener ");
					}
					
					// The URL is handled whenever mod is reg, even when the listener is missing or
					// the mapping failed.
					flag = true;
				}
			}
			return flag;
		}
	}

}
