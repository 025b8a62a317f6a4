// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: the outcome of one request.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final int code;
    private final Headers headers;
    private final T result;
    private final Exception exception;

    Response(int code, Headers headers, T result, Exception exception) {
        this.code = code;
        this.headers = headers;
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public int responseCode() {
        return code;
    }

    public Headers getHeaders() {
        return headers;
    }
}
