// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: a request failure kind.
package com.yanzhenjie.nohttp.error;

public class TimeoutError extends Exception {
    public TimeoutError(String message) {
        super(message);
    }
}
