// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: a request failure kind.
package com.yanzhenjie.nohttp.error;

public class NotFoundCacheError extends Exception {
    public NotFoundCacheError(String message) {
        super(message);
    }
}
