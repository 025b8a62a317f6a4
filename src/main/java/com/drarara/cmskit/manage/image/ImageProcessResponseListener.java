/*
 * Interprets the byte-array reply of an image processing request and reports it to an
 * OnImageProcessListener. Successful replies that are neither JSON nor HTML count as image bytes.
 * JSON or HTML replies are parsed and run through ResponseChecker, whose token path uses an
 * ImageProcessTokenCallback built from this instance to rerun the same request. Failed replies are
 * parsed as a ResultBean so the server's code and message can be reported.
 */
package com.drarara.cmskit.manage.image;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;
import com.drarara.cmskit.bean.ResultBean;
import com.drarara.cmskit.http.ResponseChecker;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.token.TokenCallBack;
import com.drarara.cmskit.type.HttpCodeType;

import java.util.Map;

public class ImageProcessResponseListener implements OnResponseListener<byte[]> {

    /**
     * These fields are public and final so ImageProcessTokenCallback can rerun imageProcess with
     * the same manager, image, type and listener.
     */
    public final  YcoreImageProcessManage imageProcessManage;
    public final ImageProcessType type;
    public final YcoreImage image;
    public final  OnImageProcessListener listener;

    public ImageProcessResponseListener(YcoreImageProcessManage imageProcessManage, OnImageProcessListener listener, YcoreImage image, ImageProcessType type) {
        this.imageProcessManage = imageProcessManage;
        this.listener = listener;
        this.image = image;
        this.type = type;
    }

    @Override
    public void onStart(int what)
    {

    }
    @Override
    public void onFailed(int what, Response<byte[]> response)
    {
        // A missing or empty body is reported as the unknown HTTP error, unlike the download
        // listener, which uses the download type's error.
        if (response == null || response.get() == null || response.get().length == 0)
        {
            listener.onError(image, new YcoreError(HttpCodeType.UNKNOWN_ERROR.getCode(), HttpCodeType.UNKNOWN_ERROR.getValue(),new Exception()));
            return;
        }

        ResultBean ret = null;
        try
        {
            // The body is decoded with the platform default charset.
            ret = JSON.parseObject(new String(response.get()), ResultBean.class);
        }
        catch (JSONException e)
        {
            // After a parse failure the listener receives the generic error once.
            e.printStackTrace();
            listener.onError(image, new YcoreError(CmsType.IMAGE_PROCESS.getWhat(), CmsType.IMAGE_PROCESS.getException(), e));
            return;
        }

        // The server's code and message are used when present; a null parse result falls through
        // to the generic image-process error.
        if (ret != null)
        {
            listener.onError(image, new YcoreError(ret.getCode(), ret.getMessage(), new Exception()));
            return;
        }
        listener.onError(image, new YcoreError(CmsType.IMAGE_PROCESS.getWhat(), CmsType.IMAGE_PROCESS.getException(), new Exception()));
    }

    @Override
    public void onSucceed(int what, Response<byte[]> response) {
        try
        {
            // 无结果码约定
            String contentType = response.getHeaders().getContentType();
            // A body without a type, or neither JSON nor HTML, is treated as processed image bytes
            // and passed through unchecked.
            if (contentType == null || (!contentType.contains("application/json") && !contentType.contains("text/html")))
            {
                listener.onImageProcessSuccess(image,response.get());
                return;
            }
            // A JSON parse failure here is not a YcoreError; it is handled by its own catch below.
            JSONObject retJson = JSON.parseObject(new String(response.get()));

            TokenCallBack tokenCallBack = new ImageProcessTokenCallback(this);

            // Processing continues only when the checker returns true; a YcoreError it throws is
            // reported by the catch below.
            boolean ret = ResponseChecker.responseCodeCheck(retJson,imageProcessManage.mOnTokenInvalidListener,tokenCallBack, CmsType.IMAGE_PROCESS.getWhat());

            if (!ret){
                return;
            }

            // 有结果码约定

            if (type == ImageProcessType.BASE_INFO || type == ImageProcessType.EXIF_INFO){
                // Only the two info types reach a listener here, so for other types a JSON reply
                // that passes the check ends without a callback. The content is cast to a string
                // map without checking its entry types.
                ResultBean resultBean = JSON.parseObject(retJson.toJSONString(),ResultBean.class);
                listener.onImageInfoSuccess(image, (Map<String, String>)resultBean.content);
            }

        }
        catch (YcoreError error)
        {
            error.printStackTrace();
            listener.onError(image, error);
        }
        catch (JSONException e)
        {
            // This catch covers a parse failure from either JSON parse above.
            e.printStackTrace();
            listener.onError(image, new YcoreError(CmsType.IMAGE_PROCESS.getWhat(), CmsType.IMAGE_PROCESS.getException(), e));
        }

    }

    @Override
    public void onFinish(int what) {

    }
}
