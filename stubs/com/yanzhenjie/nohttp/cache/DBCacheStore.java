// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: the HTTP cache store (kept off by the SDK).
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {
    private boolean enable = true;

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
