package com.lidroid.xutils.util;

/**
 * Replaces xUtils' log switches (outside code that cannot be had): the static per-level flags the
 * application sets. The replacement logs nothing itself, so the flags only hold what was set.
 */
public final class LogUtils {

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;

    private LogUtils() {
    }
}
