/*
 * Callback pair that receives a request's result, keyed by its what identifier.
 */
package com.drarara.cmskit.http;

import com.yanzhenjie.nohttp.rest.Response;

public interface HttpListener<T> {
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
