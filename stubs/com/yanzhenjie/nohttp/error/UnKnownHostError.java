// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: a request failure kind.
package com.yanzhenjie.nohttp.error;

public class UnKnownHostError extends Exception {
    public UnKnownHostError(String message) {
        super(message);
    }
}
