// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: a request whose reply body is parsed to T.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class Request<T> extends BasicRequest {

    protected Request(String url, RequestMethod method) {
        super(url, method);
    }

    public void onPreExecute() {
    }

    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;

    Response<T> run() {
        int code = -1;
        try {
            onPreExecute();
            code = execute();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = responseBody();
            if (in != null) {
                try (InputStream i = in) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = i.read(buf)) != -1) {
                        body.write(buf, 0, n);
                    }
                }
            }
            return new Response<>(code, responseHeaders(), parseResponse(responseHeaders(), body.toByteArray()), null);
        } catch (Exception e) {
            return new Response<>(code, responseHeaders(), null, e);
        }
    }
}
