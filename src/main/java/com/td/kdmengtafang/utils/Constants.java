/*
 * Holds app-wide message strings in static fields that stay null until initTips copies each one
 * from its string resource. Call initTips once at startup, before any code reads a TIP_ field. The
 * texts are resolved for the context's configuration at that moment, so a later language change
 * shows only after calling it again.
 */
package com.td.kdmengtafang.utils;

import android.content.Context;

import com.td.kdmengtafang.R;

/**
 * 常量：提示文字，启动时由 initTips 从字符串资源读入
 */
public class Constants {

	/**
	 * General action results: loading, feedback check, sending, cache clearing, ring and shake
	 * toggles, version check, logout, and the not-found messages.
	 */
	public static String TIP_LOADING;
	public static String TIP_CHECK_FULL;
	public static String TIP_SEND_SUCCESS;
	public static String TIP_SEND_FAILURE;
	public static String TIP_CLEAR_CACHE_DONE;
	public static String TIP_RING_ENABLE;
	public static String TIP_RING_DISABLE;
	public static String TIP_SHAKE_ENABLE;
	public static String TIP_SHAKE_DISABLE;
	public static String TIP_NEWEST_VERSION;
	public static String TIP_LOGOUT_SUCCESS;
	public static String TIP_LOGOUT_FAILURE;
	public static String TIP_NOT_FOUND_APPSTORE;
	public static String TIP_NOT_FOUND_ROLEINFO;

	/**
	 * Messages shown when a network request fails, one per screen and call: home list and tabs,
	 * menu user check, sign-in and role lookups, phone binding, and profile saving.
	 */
	public static String TIP_NET_ERROR_HOME_LIST;
	public static String TIP_NET_ERROR_HOME_TAB;
	public static String TIP_NET_ERROR_MENU_CHECKUSER;
	public static String TIP_NET_ERROR_SIGN_DOSIGN;
	public static String TIP_NET_ERROR_SIGN_GETROLE;
	public static String TIP_NET_ERROR_SIGN_GETSIGNINFO;
	public static String TIP_NET_ERROR_BIND_GETVERCODE;
	public static String TIP_NET_ERROR_BIND_BINDPHONE;
	public static String TIP_NET_ERROR_PERSON_SAVEUSERINFO;

	/** 签到提醒通知 */
	public static String TIP_NOTICE_TITLE;
	/**
	 * Content and ticker text for the same notice as the title above.
	 */
	public static String TIP_NOTICE_CONTENT;
	public static String TIP_NOTICE_TICKER_TITLE;

	/**
	 * 初始化提示文字
	 */
	public static void initTips(Context context) {
		// TIP_LOADING is read from string_tip_attempting; the other fields follow their resource
		// names. getString throws Resources.NotFoundException for an id missing from the
		// resources.
		TIP_LOADING = context.getString(R.string.string_tip_attempting);
		TIP_CHECK_FULL = context.getString(R.string.string_tip_feedback_check_full);
		TIP_SEND_SUCCESS = context.getString(R.string.string_tip_send_success);
		TIP_SEND_FAILURE = context.getString(R.string.string_tip_send_failure);
		TIP_CLEAR_CACHE_DONE = context.getString(R.string.string_tip_clear_cache_done);
		TIP_RING_ENABLE = context.getString(R.string.string_tip_setting_msg_push_ring_enable);
		TIP_RING_DISABLE = context.getString(R.string.string_tip_setting_msg_push_ring_disable);
		TIP_SHAKE_ENABLE = context.getString(R.string.string_tip_setting_msg_push_shake_enable);
		TIP_SHAKE_DISABLE = context.getString(R.string.string_tip_setting_msg_push_shake_disable);
		TIP_NEWEST_VERSION = context.getString(R.string.string_tip_check_version_newest);
		TIP_LOGOUT_SUCCESS = context.getString(R.string.string_tip_logout_success);
		TIP_LOGOUT_FAILURE = context.getString(R.string.string_tip_logout_failure);
		TIP_NOT_FOUND_APPSTORE = context.getString(R.string.string_tip_not_found_appstore);
		TIP_NOT_FOUND_ROLEINFO = context.getString(R.string.string_tip_not_found_roleinfo);

		// Network error texts, in the same order as the field declarations.
		TIP_NET_ERROR_HOME_LIST = context.getString(R.string.string_tip_net_error_home_list);
		TIP_NET_ERROR_HOME_TAB = context.getString(R.string.string_tip_net_error_home_tab);
		TIP_NET_ERROR_MENU_CHECKUSER = context.getString(R.string.string_tip_net_error_menu_checkuser);
		TIP_NET_ERROR_SIGN_DOSIGN = context.getString(R.string.string_tip_net_error_sign_dosign);
		TIP_NET_ERROR_SIGN_GETROLE = context.getString(R.string.string_tip_net_error_sign_getrole);
		TIP_NET_ERROR_SIGN_GETSIGNINFO = context.getString(R.string.string_tip_net_error_sign_getsigninfo);
		TIP_NET_ERROR_BIND_GETVERCODE = context.getString(R.string.string_tip_net_error_bind_getvercode);
		TIP_NET_ERROR_BIND_BINDPHONE = context.getString(R.string.string_tip_net_error_bind_bindphone);
		TIP_NET_ERROR_PERSON_SAVEUSERINFO = context.getString(R.string.string_tip_net_error_person_saveuserinfo);

		// Sign-in notice texts, read from the string_sign_notice resources rather than the
		// string_tip ones.
		TIP_NOTICE_TITLE = context.getString(R.string.string_sign_notice_title);
		TIP_NOTICE_CONTENT = context.getString(R.string.string_sign_notice_content);
		TIP_NOTICE_TICKER_TITLE = context.getString(R.string.string_sign_notice_ticker_title);
	}
}
