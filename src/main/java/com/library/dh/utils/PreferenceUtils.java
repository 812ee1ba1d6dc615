/*
 * Writes and reads single values in the app's default SharedPreferences. The typed putter or
 * getter is chosen from the value's runtime class when writing and from the requested class when
 * reading.
 */
package com.library.dh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceUtils {

    /**
     * Short.MIN_VALUE, -32768, is the default for a missing int, long or float, so a stored -32768
     * reads the same as a missing key.
     */
    public static final int INVALID = Short.MIN_VALUE;

    public static void writeValue(Context context, String key, Object value) {
        // An empty or null key writes nothing.
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor edit = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            if (value == null) {
                edit.putString(key, null);
            } else if (value instanceof Boolean) {
                edit.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                edit.putString(key, (String) value);
            } else if (value instanceof Integer) {
                edit.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                edit.putLong(key, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                // A Double is narrowed to float and loses precision beyond float; other classes,
                // such as Short, are not written, though apply still runs.
                edit.putFloat(key, ((Number) value).floatValue());
            }
            // apply commits in the background and reports no failure to the caller.
            edit.apply();
        }
    }

    /**
     * A missing boolean reads as false and a missing string as null, and an unlisted class returns
     * null. A Double is read from the stored float and returned as a Double.
     */
    public static <T> T readValue(Context context, String key,
                                  Class<T> cls) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Object value = null;
        if (cls == Boolean.class || cls == boolean.class) {
            value = sp.getBoolean(key, false);
        } else if (cls == String.class) {
            value = sp.getString(key, null);
        } else if (cls == Integer.class || cls == int.class) {
            value = sp.getInt(key, INVALID);
        } else if (cls == Long.class || cls == long.class) {
            value = sp.getLong(key, INVALID);
        } else if (cls == Float.class || cls == Double.class
                || cls == float.class || cls == double.class) {
            value = sp.getFloat(key, INVALID);
            if (cls == Double.class || cls == double.class) {
                value = ((Float) value).doubleValue();
            }
        }
        // For primitive class tokens such as int.class the boxed value is returned and unboxed by
        // the caller.
        return (T) value;
    }

}
