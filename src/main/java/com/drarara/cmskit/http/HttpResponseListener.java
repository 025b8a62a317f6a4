/*
 * Adapts NoHttp's OnResponseListener to an HttpListener callback by forwarding success and failure
 * results. On failure, when isLoading is set, it also shows a toast chosen by the type of the
 * failure's exception. onStart and onFinish do nothing.
 */
package com.drarara.cmskit.http;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.drarara.cmskit.R;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.type.APIType;
import com.drarara.cmskit.util.MProgressDialog;
import com.drarara.cmskit.util.MToast;

import java.io.IOException;
import java.net.NoRouteToHostException;

public class HttpResponseListener<T> implements OnResponseListener<T> {

    /**
     * HttpListener
     */
    public HttpListener<T> callback;
    /**
     * Request
     */
    public Request<T> mRequest;
    /**
     * Whether to show an error toast when the request fails.
     */
    public boolean isLoading;
    public MProgressDialog progressDialog;

    /**
     * @param request  request object.
     * @param callback CALLBACK.
     */
    public HttpResponseListener(Request<T> request, HttpListener<T> callback) {
        this.mRequest = request;
        this.callback = callback;
    }

    /**
     * @param request     request object.
     * @param isLoading   loading.
     * @param loadMessage unused.
     * @param callback    CALLBACK.
     */
    public HttpResponseListener(Request<T> request, final boolean isLoading, String loadMessage, HttpListener<T> callback) {
        this.mRequest = request;
        this.callback = callback;
        // With the two-argument constructor isLoading stays false, so that variant never shows
        // failure toasts.
        this.isLoading = isLoading;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        // Result.
        if (callback == null) {
            return;
        }
        // With a null callback the response is discarded silently.
        callback.onSucceed(what, response);
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        // Failures of requests registered under the LOG_INFO code are swallowed entirely, with no
        // callback and no toast.
        if (what == APIType.LOG_INFO.getCode()) {
            return;
        }
        if (callback == null) {
            return;
        }
        callback.onFailed(what, response);
        // The callback is told first; the toast below only adds user feedback when isLoading was
        // requested.
        if (!isLoading) {
            return;
        }
        Exception exception = response.getException();
        if (exception instanceof NetworkError) {// 网络不好
            MToast.showToast(R.string.error_please_check_network);
        } else if (exception instanceof TimeoutError) {// 请求超时
            MToast.showToast(R.string.error_timeout);
        } else if (exception instanceof UnKnownHostError) {// 找不到服务器
            MToast.showToast(R.string.error_not_found_server);
        } else if (exception instanceof URLError) {// URL是错的
            MToast.showToast(R.string.error_url_error);
        } else if (exception instanceof NotFoundCacheError) {
            // 这个异常只会在仅仅查找缓存时没有找到缓存时返回
            MToast.showToast(R.string.error_not_found_cache);
        } else if (exception instanceof NoRouteToHostException || exception instanceof IOException) {
            // This is checked after the NoHttp-specific errors, so the generic connection message
            // covers only the remaining IOExceptions; NoRouteToHostException is itself a subclass
            // of IOException.
            MToast.showToast(R.string.error_connect_sever_failed);
        } else {
            // Any other exception, including a null one (instanceof is false for null), shows the
            // unknown-error text joined with the HTTP status, e.g. "<text>:500".
            MToast.showToast(YcoreCMSClient.getInstance().getContext().getString(R.string.error_unknow) + ":" + response.responseCode());
        }
    }

    @Override
    public void onFinish(int what) {
    }
}
