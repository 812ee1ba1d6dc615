/*
 * Static HUD helper. Every show first dismisses the current dialog and cancels its pending
 * auto-dismiss, then builds a new Dialog from the simplehud layout and keeps it in a static field.
 * Info and error messages then post a delayed dismiss.
 */
package com.library.dh.widget.hud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.dh.R;

/**
 * 简单的提示框: 同一时间只显示一个, 提示和错误信息在显示一段时间后自动消失
 */
public class SimpleHUD {

	// 提示和错误信息默认显示时长(毫秒)
	public static final long DEFAULT_DURATION = 2000;

	private static Dialog dialog;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single shared Runnable lets removeCallbacks in dismiss() cancel any pending auto-dismiss
	 * before the next HUD shows; otherwise an old timer could close the new dialog early.
	 */
	private static final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
		// Loading messages get no timer, so they stay until dismiss() is called or, if cancelable,
		// until the user presses back.
		show(context, msg, R.drawable.simplehud_spinner, cancelable);
	}

	public static void showInfoMessage(Context context, String msg) {
		showInfoMessage(context, msg, DEFAULT_DURATION);
	}

	public static void showInfoMessage(Context context, String msg, long duration) {
		if (show(context, msg, R.drawable.simplehud_info, true)) {
			// Posted only when show() succeeded, so no timer runs when nothing was shown.
			handler.postDelayed(dismissRunnable, duration);
		}
	}

	public static void showErrorMessage(Context context, String msg) {
		if (show(context, msg, R.drawable.simplehud_error, true)) {
			handler.postDelayed(dismissRunnable, DEFAULT_DURATION);
		}
	}

	/**
	 * 关闭当前提示框
	 */
	public static void dismiss() {
		handler.removeCallbacks(dismissRunnable);
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// 所属窗口已销毁
			}
			// Cleared even when dismiss threw, so a dead dialog is not kept.
			dialog = null;
		}
	}

	private static boolean show(Context context, String msg, int imageRes, boolean cancelable) {
		dismiss();
		// 没有界面或界面正在关闭时不显示
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return false;
		}
		dialog = new Dialog(context, R.style.style_custom_dialog_SimpleHUD);
		dialog.setContentView(R.layout.simplehud);
		((ImageView) dialog.findViewById(R.id.simplehud_image)).setImageResource(imageRes);
		((TextView) dialog.findViewById(R.id.simplehud_message)).setText(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return true;
	}
}
