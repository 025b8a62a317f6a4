/*
 * Wraps one private SharedPreferences file, "cache_info_data", behind static string helpers. The
 * file is opened once, when the class is first loaded, through YcoreCMSClient's context. That
 * client therefore needs a context by the first CacheTool call. Writes use apply(), so they show
 * in memory at once and reach disk asynchronously.
 */
package com.drarara.cmskit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarara.cmskit.manage.YcoreCMSClient;

public class CacheTool {
    public static SharedPreferences preferences = YcoreCMSClient.getInstance().getContext().getSharedPreferences
            (
                    "cache_info_data", Context.MODE_PRIVATE);

    public static void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }

    public static void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * Returns an empty string when the key is absent.
     */
    public static String readFromCacheFile(String key) {
        return preferences.getString(key, "");
    }

    public static String readFromCacheFile(String key, String def) {
        return preferences.getString(key, def);
    }

    public static void writeToCacheFile(String key, String info) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, info);
        editor.apply();
    }
}
