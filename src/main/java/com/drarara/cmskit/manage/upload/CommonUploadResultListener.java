/*
 * Turns the HTTP response of a single-request upload into OnObjectUploadListener calls. On success
 * it first lets ResponseChecker vet the response, handing it a TokenRetryCallBack built on this
 * instance so that a fresh token can re-run the same upload. It then copies the returned id and
 * md5 onto the upload object. Failed responses and parse errors are reported through onError as a
 * YcoreError.
 */
package com.drarara.cmskit.manage.upload;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.rest.Response;
import com.drarara.cmskit.bean.ResultBean;
import com.drarara.cmskit.http.HttpListener;
import com.drarara.cmskit.http.ResponseChecker;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;

public class CommonUploadResultListener implements HttpListener<JSONObject> {

    /**
     * TokenRetryCallBack reads these fields to repeat the upload with the same manager, object and
     * listener.
     */
    public final YcoreCommonUploadManage manager;
    public final YcoreCMSObject cmsObject;

    public final OnObjectUploadListener listener;

    public CommonUploadResultListener(YcoreCommonUploadManage manage, YcoreCMSObject ycoreCMSObject, final OnObjectUploadListener onObjectUploadListener) {
        manager = manage;
        cmsObject = ycoreCMSObject;
        listener = onObjectUploadListener;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {

        try {

            TokenRetryCallBack callBack = new TokenRetryCallBack(this);
            // On false nothing is reported from here. The callback can re-run the upload through
            // the manager when it receives a token.
            if (!ResponseChecker.responseCodeCheck(response,manager.mOnTokenInvalidListener, callBack, CmsType.COMMON_UPLOAD.getWhat())) {
                return;
            }
            ResultBean resultBean = JSON.parseObject(response.get().toJSONString(), ResultBean.class);
            if (resultBean != null) {
                // The content is parsed a second time from its string form. A null or empty
                // content leaves objectId and md5 unchanged.
                if (resultBean.getContent() != null && !TextUtils.isEmpty(resultBean.getContent().toString())) {
                    UploadResultBean uploadResultBean = JSON.parseObject(resultBean.getContent().toString(), UploadResultBean.class);
                    if (uploadResultBean != null) {
                        cmsObject.setObjectId(uploadResultBean.getId());
                        cmsObject.setMd5(uploadResultBean.getMd5());
                    }
                }
            }
            // Success is reported even when the result is empty and no id was set.
            listener.onSuccess(cmsObject);

        } catch (YcoreError e) {
            // A YcoreError raised inside the try is passed to the listener unchanged.
            listener.onError(cmsObject, e);
            e.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            listener.onError(cmsObject, new YcoreError(CmsType.COMMON_UPLOAD.getWhat(), CmsType.COMMON_UPLOAD.getException(), jsonException));
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A missing response or body gets the generic COMMON_UPLOAD error.
        if (response == null || response.get() == null) {
            listener.onError(cmsObject, new YcoreError(CmsType.COMMON_UPLOAD.getWhat(), CmsType.COMMON_UPLOAD.getException(), new Exception()));
            return;
        }
        ResultBean resultBean = null;
        try {
            // A parse failure reports its error here and nothing else.
            resultBean = JSON.parseObject(response.get().toJSONString(), ResultBean.class);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            listener.onError(cmsObject, new YcoreError(CmsType.COMMON_UPLOAD.getWhat(), CmsType.COMMON_UPLOAD.getException(), jsonException));
            return;
        }
        // When the body parses, the server's own code and message become the error. A null parse
        // result falls back to the generic COMMON_UPLOAD error.
        if (resultBean != null) {
            listener.onError(cmsObject, new YcoreError(resultBean.getCode(), resultBean.getMessage(), new Exception()));
        } else {
            listener.onError(cmsObject, new YcoreError(CmsType.COMMON_UPLOAD.getWhat(), CmsType.COMMON_UPLOAD.getException(), new Exception()));
        }
    }
}
