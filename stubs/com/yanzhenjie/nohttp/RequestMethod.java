// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: the HTTP methods the SDK uses.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
