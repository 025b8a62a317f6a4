/*
 * Builds and queues image processing requests. imageProcess gets the URL for the object, its
 * options and the type from CmsApi, then adds the admin token, an optional callback header and one
 * JSON-encoded header per meta entry. It queues a byte-array GET whose reply goes to an
 * ImageProcessResponseListener. The object serves as the cancel sign, and a token refresh calls
 * imageProcess again with the same arguments.
 */
package com.drarara.cmskit.manage.image;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.drarara.cmskit.http.HttpTool;
import com.drarara.cmskit.manage.CmsApi;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.token.OnTokenInvalidListener;

import java.util.Map;

public class YcoreImageProcessManage
{
    public static final String TAG = "YcoreImageProcessManage";
    /**
     * This is public so the response listener can hand it to ResponseChecker.
     */
    public OnTokenInvalidListener mOnTokenInvalidListener;

    public YcoreImageProcessManage(OnTokenInvalidListener onTokenInvalidListener)
    {
        this.mOnTokenInvalidListener = onTokenInvalidListener;
    }

    public void imageProcess(YcoreImage fullSizeObject, ImageProcessType imageProcessType, final OnImageProcessListener listener)
    {
        String url = CmsApi.getInstance().getImageProcessUrl(fullSizeObject.getBucket(), fullSizeObject.getObjectId(), fullSizeObject.getOptions(), imageProcessType);
        Request request = NoHttp.createByteArrayRequest(url,RequestMethod.GET);
        request.setCancelSign(fullSizeObject);
        request.addHeader("x-ycore-cms-admin-token", YcoreCMSClient.getInstance().getCMSConfig().getCMSToken());
        if (fullSizeObject.getCmsCallbackUrl() != null)
        {
            request.addHeader("x-cms-callback", fullSizeObject.getCmsCallbackUrl());
        }
        if (fullSizeObject.getMeta() != null)
        {
            for (Map.Entry<String, Object> o : fullSizeObject.getMeta().entrySet())
            {
                // Each value is JSON-encoded, so a string value is sent with surrounding quotes
                // and a number is sent as its digits.
                request.addHeader(o.getKey(), JSON.toJSONString(o.getValue()));
            }
        }

        OnResponseListener<byte[]>  onResponseListener = new ImageProcessResponseListener(this,listener,fullSizeObject,imageProcessType);

        // The queue's what code marks the request as image processing in the listener callbacks.
        HttpTool.getRequestQueue().add(CmsType.IMAGE_PROCESS.getWhat(),request,onResponseListener);

    }



}
