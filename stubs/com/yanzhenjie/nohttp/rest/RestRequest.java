// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: the base that request classes extend.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

public abstract class RestRequest<T> extends Request<T> {

    public RestRequest(String url, RequestMethod method) {
        super(url, method);
    }
}
