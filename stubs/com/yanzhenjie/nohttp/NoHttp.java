// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: set-up, queue and request factories.
// Replies are handed to the listeners on the main thread, as the library does.
package com.yanzhenjie.nohttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.RestRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NoHttp {
    private static InitializationConfig config;
    static OkHttpClient client = newClient();

    public static void initialize(InitializationConfig initializationConfig) {
        config = initializationConfig;
        client = newClient();
    }

    public static RequestQueue newRequestQueue() {
        return newRequestQueue(3);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }

    public static DownloadRequest createDownloadRequest(String url, RequestMethod method, String fileFolder, String filename,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, method, fileFolder, filename, isRange, isDeleteOld);
    }

    public static Request<byte[]> createByteArrayRequest(String url, RequestMethod method) {
        return new RestRequest<byte[]>(url, method) {
            @Override
            public byte[] parseResponse(Headers responseHeaders, byte[] responseBody) {
                return responseBody;
            }
        };
    }

    /**
     * Runs the runnable on the main thread.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static boolean isNetworkAvailable() {
        if (config == null || config.context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) config.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static OkHttpClient newClient() {
        OkHttpClient.Builder b = new OkHttpClient.Builder().retryOnConnectionFailure(false);
        if (config != null) {
            b.connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(config.readTimeout, TimeUnit.MILLISECONDS);
            if (config.cookieStore != null) {
                b.cookieJar(config.cookieStore);
            }
        }
        return b.build();
    }
}
