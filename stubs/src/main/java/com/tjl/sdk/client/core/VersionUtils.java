package com.tjl.sdk.client.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the tjl account app's version check (that app and its SDK cannot be had): the API
 * level is the version code of the installed package com.es.tjl, 0 when it is not installed.
 */
public final class VersionUtils {

    static final String PACKAGE = "com.es.tjl";

    private VersionUtils() {
    }

    public static int getApiLevel(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
