// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: a request failure kind.
package com.yanzhenjie.nohttp.error;

public class URLError extends Exception {
    public URLError(String message) {
        super(message);
    }
}
