package com.dh.logsdk.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's log SDK (com.dh.logsdk), which cannot be had: the static log calls the
 * code makes. Lines go to logcat while printing is on, and are appended to a log file under the
 * set path (below external storage) while writing is on; errors are written only while error
 * logging is on.
 */
public final class Log {

    private static final String DEFAULT_TAG = "DHLog";
    private static boolean print = true;
    private static boolean write = false;
    private static boolean error = true;
    private static String path = "dhlog";

    private Log() {
    }

    public static void setPrint(boolean on) {
        print = on;
    }

    public static void setWrite(boolean on) {
        write = on;
    }

    public static void setError(boolean on) {
        error = on;
    }

    public static void setPath(String folder) {
        path = folder;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (print) android.util.Log.d(tag, String.valueOf(msg));
        append("D", tag, msg);
    }

    public static void v(String tag, String msg) {
        if (print) android.util.Log.v(tag, String.valueOf(msg));
        append("V", tag, msg);
    }

    public static void i(String tag, String msg) {
        if (print) android.util.Log.i(tag, String.valueOf(msg));
        append("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!error) return;
        if (print) android.util.Log.e(tag, String.valueOf(msg));
        append("E", tag, msg);
    }

    private static synchronized void append(String level, String tag, String msg) {
        if (!write) return;
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter out = null;
        try {
            out = new FileWriter(new File(dir, "log_" + day + ".txt"), true);
            out.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped
        } finally {
            if (out != null) try { out.close(); } catch (IOException ignored) { }
        }
    }
}
