/*
 * Each level method logs to logcat under the cmskit tag and then hands the same text to write,
 * which appends a timestamped line and any stack trace to that day's file. File output stays off
 * until isWriteToFile is true and init has set logDir; init must come first, because a null logDir
 * makes write return.
 */
package com.drarara.cmskit.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The SDK's log: logcat, and when isWriteToFile is set also a file per day (named by the date) in
 * sdkdata/log/ on the external storage.
 */
public class LogUtil {
    public static final String TAG = "cmskit";
    public static boolean isWriteToFile;
    public static File logDir;

    public static void init() {
        logDir = new File(Environment.getExternalStorageDirectory(), "sdkdata/log");
    }

    public static void i(String msg) {
        i(msg, null);
    }

    public static void i(String msg, Throwable t) {
        Log.i(TAG, msg, t);
        write("I", msg, t);
    }

    public static void d(String msg) {
        d(msg, null);
    }

    public static void d(String msg, Throwable t) {
        Log.d(TAG, msg, t);
        write("D", msg, t);
    }

    public static void w(String msg) {
        w(msg, null);
    }

    /**
     * Logs only the throwable, with an empty message.
     */
    public static void w(Throwable t) {
        w("", t);
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, msg, t);
        write("W", msg, t);
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
        write("E", msg, t);
    }

    /**
     * Synchronized so that lines and stack traces from concurrent callers do not interleave in the
     * file.
     */
    private static synchronized void write(String level, String msg, Throwable t) {
        if (!isWriteToFile || logDir == null || !IOUtils.makeDirs(logDir)) {
            return;
        }
        Date now = new Date();
        // The file is opened in append mode and closed after each entry, and is named by the date
        // in yyyy-MM-dd form. Any failure is swallowed, so writing to the file never throws from
        // here.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDir, DateUtil.date2Str(now)), true))) {
            // Each line holds the full timestamp, then the level letter, then the message.
            out.println(DateUtil.date2Str(now, DateUtil.FORMAT_YMDHMS) + " " + level + " " + msg);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (Exception ignored) {
        }
    }
}
