// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: a request failure kind.
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {
    public NetworkError(String message) {
        super(message);
    }
}
