/*
 * Sets a request's socket factory from the default SSLContext and its host-name verifier from
 * HttpsURLConnection's default.
 */
package com.drarara.cmskit.http;

import com.yanzhenjie.nohttp.BasicRequest;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Gives https requests the platform's SSL context and host-name check.
 */
public class SSLContextUtil {

    public static void httpsVerifier(BasicRequest request) {
        // If SSLContext.getDefault throws, the exception is only printed and neither setting is
        // applied, because the verifier line runs after it.
        try {
            request.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
            request.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
