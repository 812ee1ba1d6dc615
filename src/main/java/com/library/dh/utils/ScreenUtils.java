/*
 * Display helpers from a lazily built shared instance. Each call rereads the context's display
 * metrics, so the stored dm only holds the last value read.
 */
package com.library.dh.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUtils {

    private static ScreenUtils INSTANSE = null;

    private DisplayMetrics dm;

    public static ScreenUtils getInstanse() {
        if (INSTANSE == null)
            INSTANSE = new ScreenUtils();
        return INSTANSE;
    }

    /**
     * The display metrics of the context's resources; the last ones read are kept.
     */
    public DisplayMetrics getDm(Context context) {
        dm = context.getResources().getDisplayMetrics();
        return dm;
    }

    public int dp2px(Context context, int dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5, then 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDm(context)) + 0.5f);
    }
}
