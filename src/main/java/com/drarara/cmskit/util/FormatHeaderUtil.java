/*
 * formatHeader turns a metadata map into prefixed header entries, and deFormatHeader parses such
 * headers back and ignores any header without one of the two prefixes. A null map on either side
 * gives an empty map.
 */
package com.drarara.cmskit.util;

import com.alibaba.fastjson.JSON;
import com.drarara.cmskit.manage.CmsParams;

import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Object metadata to and from request/response headers: key k becomes x-cms-object-meta-k
 * (x-cms-object-meta-list-k with a JSON array for a collection).
 */
public class FormatHeaderUtil {

    public static Map<String, String> formatHeader(Map<String, Object> meta) {
        Map<String, String> header = new HashMap<>();
        if (meta == null) {
            return header;
        }
        for (Map.Entry<String, Object> entry : meta.entrySet()) {
            Object value = entry.getValue();
            // Collections and object arrays go out as a JSON array under the list prefix. Anything
            // else, null included, goes through String.valueOf, so a null value becomes "null".
            if (value instanceof Collection || value instanceof Object[]) {
                header.put(CmsParams.X_CMS_OBJECT_META_LIST + entry.getKey(), JSON.toJSONString(value));
            } else {
                header.put(CmsParams.X_CMS_OBJECT_META + entry.getKey(), String.valueOf(value));
            }
        }
        return header;
    }

    public static Map<String, Object> deFormatHeader(Map<String, String> header) {
        Map<String, Object> meta = new HashMap<>();
        if (header == null) {
            return meta;
        }
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // Header names are lower-cased before matching, so a key Author sent out comes back as
            // author.
            String key = entry.getKey().toLowerCase();
            String value = decode(entry.getValue());
            // The list prefix is checked first because, by the naming above, it begins with the
            // plain prefix and would otherwise be taken for it.
            if (key.startsWith(CmsParams.X_CMS_OBJECT_META_LIST)) {
                meta.put(key.substring(CmsParams.X_CMS_OBJECT_META_LIST.length()), JSON.parseArray(value));
            } else if (key.startsWith(CmsParams.X_CMS_OBJECT_META)) {
                meta.put(key.substring(CmsParams.X_CMS_OBJECT_META.length()), value);
            }
        }
        return meta;
    }

    private static String decode(String value) {
        try {
            // A value that is not valid URL encoding, such as a lone %, makes decode throw, and
            // the value is kept as received.
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
