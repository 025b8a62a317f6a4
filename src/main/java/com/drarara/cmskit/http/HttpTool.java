/*
 * Static entry point for NoHttp. It configures the library, turns RequestBean descriptions into
 * JSON requests with params, encoded headers, an upload part, a JSON body and a cancel sign, and
 * queues them with an HttpResponseListener. DownloadBean descriptions become download requests
 * that carry the CMS token header. Two static queues, created with a size of 50, are shared by
 * default, and the cancel and stop helpers act on them.
 */
package com.drarara.cmskit.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.ByteArrayBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.drarara.cmskit.bean.DownloadBean;
import com.drarara.cmskit.bean.RequestBean;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.type.UploadFileType;
import com.drarara.cmskit.util.EncodeUtils;
import com.drarara.cmskit.util.ObjectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpTool {


    /**
     * header key 过滤
     */
    public static List<String> filterParams = new ArrayList<String>();


    static {
        initFilter();
    }


    /**
     * 初始化過濾
     */
    public static void initFilter() {
        // Clearing first makes the call repeatable without duplicate entries. The match in
        // addHeader uses equals, so it is case-sensitive: e.g. "content-type" would still be
        // encoded.
        filterParams.clear();
        filterParams.add("x-ycore-auth-user-token");
        filterParams.add("x-ycore-cms-admin-token");
        filterParams.add("x-cms-callback");
        filterParams.add("Content-Type");
    }

    public static void httpInit(Context context, int timeout, boolean isDebug) {
        // Any timeout under 30 seconds, including zero or negative, is replaced by 120 seconds;
        // e.g. 10000 becomes 120000 ms, while 45000 is kept.
        if (timeout < 30 * 1000) {
            timeout = 120 * 1000;
        }
        Logger.setTag(HttpTool.class.getSimpleName());
        Logger.setDebug(isDebug);
        // The response cache store is disabled and the database cookie store is enabled, so
        // cookies persist across requests while responses are not cached.
        NoHttp.initialize(InitializationConfig.newBuilder(context)
                .connectionTimeout(timeout)
                .readTimeout(timeout)
                .cacheStore(
                        new DBCacheStore(context).setEnable(false))
                .cookieStore(
                        new DBCookieStore(context).setEnable(true))
                .build());
    }

    public static void request(RequestBean requestBean) {
        if (requestBean == null) {
            return;
        }
        Request<JSONObject> request = createRequest(requestBean);
        // requestQueue is already assigned at class load, so this only rebuilds it, at NoHttp's
        // default size, after it has been set to null.
        if (requestQueue == null) {
            requestQueue = NoHttp.newRequestQueue();
        }
        HttpResponseListener<JSONObject> httpResponseListener = new HttpResponseListener<>(request, requestBean.isLoading(), requestBean.getMessage(), requestBean.getCallBack());
        // The bean's what code identifies this request to the listener, e.g. for the LOG_INFO
        // filtering in HttpResponseListener.
        requestQueue.add(requestBean.getWhat(), request, httpResponseListener);
    }

    /**
     * The passed queue is used when given; a null one uses the shared request queue.
     */
    public static void cmsRequest(RequestBean requestBean, RequestQueue requestQueue) {
        if (requestBean == null) {
            return;
        }
        Request<JSONObject> request = createRequest(requestBean);
        if (requestQueue == null) {
            if (HttpTool.requestQueue == null) {
                HttpTool.requestQueue = NoHttp.newRequestQueue();
            }
            requestQueue = HttpTool.requestQueue;
        }
        HttpResponseListener<JSONObject> httpResponseListener = new HttpResponseListener<>(request, requestBean.isLoading(), requestBean.getMessage(), requestBean.getCallBack());
        requestQueue.add(requestBean.getWhat(), request, httpResponseListener);
    }

    public static Request<JSONObject> createRequest(RequestBean requestBean) {
        FastJsonRequest request = new FastJsonRequest(requestBean.getUrl(), requestBean.getRequestMethod());
        if (requestBean.getParams() != null) {
            request.add(requestBean.getParams());
        }
        if (requestBean.getHeader() != null) {
            addHeader(request, requestBean.getHeader());
        }
        // addFile is gated on a non-empty file path even for OBJECT uploads, which serialize the
        // bean's object instead of reading that path.
        if (!TextUtils.isEmpty(requestBean.getFilePath())) {
            addFile(request, requestBean);
        }
        if (!TextUtils.isEmpty(requestBean.getJsonBody())) {
            request.setDefineRequestBodyForJson(requestBean.getJsonBody());
        }

        if (requestBean.getCancelSign() != null) {
            request.setCancelSign(requestBean.getCancelSign());
        }
        return request;
    }

    // 设置request头 需要encode
    public static void addHeader(Request<JSONObject> request, Map<String, String> params) {
        // Values are URL-encoded unless the key is in filterParams, so tokens and Content-Type
        // keep their exact text.
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            String value = entry.getValue();
            String key = entry.getKey();
            if (filterParams.contains(key) == false) {
                value = EncodeUtils.urlEncode(value);
            }
            request.addHeader(key, value);
        }
    }


    // 设置request头 需要encode
    public static void addHeader(DownloadRequest request, Map<String, String> params) {
        // Same filtering and encoding as the Request overload, applied to a download request.
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            String value = entry.getValue();
            String key = entry.getKey();
            if (filterParams.contains(key) == false) {
                value = EncodeUtils.urlEncode(value);
            }
            request.addHeader(key, value);
        }
    }

    // 设置file
    public static void addFile(Request<JSONObject> request, RequestBean requestBean) {
        BasicBinary binary;
        // OBJECT uploads send the bytes from ObjectUtils.toByteArray under the bean's file name;
        // every other type sends the file at the given path.
        if (requestBean.getUploadFileType() == UploadFileType.OBJECT) {
            byte[] bytes = ObjectUtils.toByteArray(requestBean.getObject());
            binary = new ByteArrayBinary(bytes, requestBean.getFileName());
        } else {
            File file = new File(requestBean.getFilePath());
            binary = new FileBinary(file);
        }
        // The upload listener is keyed by the same what code as the request.
        binary.setUploadListener(requestBean.getWhat(), requestBean.getOnUploadListener());
        request.add(requestBean.getFileKey(), binary);
    }

    public static void cancelRequestBySign(Object sign) {
        // Works only on the shared queue; requests sent by cmsRequest through a caller's own queue
        // are not reached.
        requestQueue.cancelBySign(sign);
    }

    public static void cancelDownloadBySign(Object sign) {
        downloadQueue.cancelBySign(sign);
    }

    public static void stopAll() {
        // Affects only the shared request queue, not downloadQueue or queues passed to cmsRequest.
        requestQueue.stop();
    }

    public static void cancelAll() {
        requestQueue.cancelAll();
    }
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Created once at class load; request and cmsRequest replace it only if it has been set to
     * null.
     */
    public static RequestQueue requestQueue = NoHttp.newRequestQueue(50);

    public static DownloadQueue downloadQueue = NoHttp.newDownloadQueue(50);

    public static void download(DownloadBean downloadBean) {
        if (downloadBean == null) {
            return;
        }
        // 下载请求，下载到哪个文件夹，文件名filename，如果遇到重名文件的命名规则等问题
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(downloadBean.getUrl(), RequestMethod.GET,
                downloadBean.getFileFolder(), downloadBean.getFilename(),
                downloadBean.isRange(), downloadBean.isDeleteOld());
        downloadRequest.setCancelSign(downloadBean.getCancelSign());
        // 请求头中加入cms token
        Map<String, String> header;
        // A non-null meta map is the caller's own map, so the token and callback entries below are
        // written into it.
        if (downloadBean.getMeta() == null) {
            header = new HashMap<>();
        } else {
            header = downloadBean.getMeta();
        }
        // The CMS token is read from the client's current config on each download, so a changed
        // token applies to later downloads.
        header.put("x-ycore-cms-admin-token", YcoreCMSClient.getInstance().getCMSConfig().getCMSToken());
        if (downloadBean.getCmsCallbackUrl() != null) {
            header.put("x-cms-callback", downloadBean.getCmsCallbackUrl());
        }
        // The token and callback keys are in filterParams, so they go out unencoded, while the
        // other meta values are URL-encoded.
        addHeader(downloadRequest, header);
        // 在支持https的时候，设置ssl验证
        SSLContextUtil.httpsVerifier(downloadRequest);
        // what 用于区别一个下载，sign是将请求的取消设置为一个会话，类似这个RequestQueue的tag
        downloadQueue.add(downloadBean.getWhat(), downloadRequest, downloadBean.getDownloadListener());
    }
}
