// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: timeouts and stores given to NoHttp.initialize.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

public class InitializationConfig {
    final Context context;
    final int connectTimeout;
    final int readTimeout;
    final DBCookieStore cookieStore;

    private InitializationConfig(Builder b) {
        context = b.context;
        connectTimeout = b.connectTimeout;
        readTimeout = b.readTimeout;
        cookieStore = b.cookieStore;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private DBCookieStore cookieStore;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder connectionTimeout(int ms) {
            connectTimeout = ms;
            return this;
        }

        public Builder readTimeout(int ms) {
            readTimeout = ms;
            return this;
        }

        // The HTTP cache is not kept by this stand-in, so a cache store changes nothing.
        public Builder cacheStore(DBCacheStore store) {
            return this;
        }

        public Builder cookieStore(DBCookieStore store) {
            cookieStore = store;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
