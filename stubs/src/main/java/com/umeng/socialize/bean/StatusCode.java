package com.umeng.socialize.bean;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the share SDK's status codes (com.umeng.socialize), which cannot be had: the codes
 * this stand-in reports and the message shown for one.
 */
public final class StatusCode {
    /** The share was handed to the platform's app. */
    public static final int ST_CODE_SUCCESSED = 200;
    /** No app on the device handles the chosen platform. */
    public static final int ST_CODE_NO_CLIENT = 404;

    private StatusCode() {
    }

    /** Shows the message for the code as a toast; codes without their own message show the fallback. */
    public static void showErrMsg(Context context, int code, String fallback) {
        String msg = code == ST_CODE_NO_CLIENT ? "The app for this platform is not installed" : fallback;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
