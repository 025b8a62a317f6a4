/*
 * Forwards messages to android.util.Log under the tag "easyRecord" unless a tag is given; log
 * writes at warning level.
 */
package unnamed;

import android.util.Log;

/** Static logging to the Android log. */
public class LogUtil2 {
    private static final String TAG = "easyRecord";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
