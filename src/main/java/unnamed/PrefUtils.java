/*
 * Thin helpers over Android SharedPreferences for opening a named file and reading or writing
 * single values.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    public static SharedPreferences getPrefs(Context context, String name) {
        // Defaults to MODE_PRIVATE, so only this app can read the file.
        return getPrefs(context, name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public static int getInt(SharedPreferences prefs, String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        // commit writes to storage synchronously, so each put blocks the calling thread until the
        // write is done.
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
