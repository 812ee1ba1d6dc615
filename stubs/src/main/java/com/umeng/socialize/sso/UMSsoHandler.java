package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the share SDK's single-sign-on handler (com.umeng.socialize), which cannot be had:
 * a platform that signs in through its own app registers one under the request code it starts
 * that app with, and gets the activity result back.
 */
public abstract class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
