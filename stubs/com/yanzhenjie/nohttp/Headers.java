// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: HTTP headers, names matched without case.
package com.yanzhenjie.nohttp;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers {
    private final Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    void add(String key, String value) {
        List<String> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(formatKey(key), values);
        }
        values.add(value);
    }

    void set(String key, String value) {
        map.remove(key);
        add(key, value);
    }

    Map<String, List<String>> toMultimap() {
        return map;
    }

    public List<String> getValues(String key) {
        return map.get(key);
    }

    public String getContentType() {
        List<String> values = map.get("Content-Type");
        return values == null ? null : values.get(0);
    }

    public Map<String, String> toRequestHeaders() {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            out.put(e.getKey(), TextUtils.join("; ", e.getValue()));
        }
        return out;
    }

    // "x-ycore-cms-admin-token" -> "X-Ycore-Cms-Admin-Token", as the library sends header names.
    static String formatKey(String key) {
        StringBuilder b = new StringBuilder();
        String[] words = key.split("-", -1);
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                b.append('-');
            }
            if (!words[i].isEmpty()) {
                b.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1).toLowerCase());
            }
        }
        return b.toString();
    }
}
