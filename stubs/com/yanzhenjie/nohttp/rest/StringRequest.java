// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: decoding a reply body to text.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

import java.nio.charset.Charset;

public class StringRequest {

    /**
     * The body in the charset named by the reply's Content-Type, UTF-8 when none is named.
     */
    public static String parseResponseString(Headers responseHeaders, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) {
            return "";
        }
        String charset = "UTF-8";
        String contentType = responseHeaders.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring(8).replace("\"", "");
                }
            }
        }
        return new String(responseBody, Charset.forName(charset));
    }
}
