/*
 * URL-encodes text as UTF-8 and turns spaces into '+'. UTF-8 is a required charset, so the
 * fallback that returns the input unchanged should not occur.
 */
package com.drarara.cmskit.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtils {

    public static String urlEncode(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }
}
