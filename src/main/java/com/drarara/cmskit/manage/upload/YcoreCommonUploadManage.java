/*
 * Sends each upload as one POST request, carrying either a serialized in-memory object or a file
 * from disk. The headers come from the object's meta plus the current CMS admin token. The URL
 * comes from CmsApi and depends on whether an object id is already set. The response goes to a
 * CommonUploadResultListener, which can call uploadObject again after a token refresh. HTTP upload
 * events are forwarded to the caller's listener together with a computed transfer speed, and
 * cancelling uses the upload object itself as the request sign.
 */
package com.drarara.cmskit.manage.upload;

import android.text.TextUtils;

import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.drarara.cmskit.bean.RequestBean;
import com.drarara.cmskit.http.HttpTool;
import com.drarara.cmskit.manage.CmsApi;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.token.OnTokenInvalidListener;
import com.drarara.cmskit.type.UploadFileType;
import com.drarara.cmskit.util.FormatHeaderUtil;
import com.drarara.cmskit.util.ObjectUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * Single-request upload over HTTP POST. Each upload's progress callbacks go to the listener
 * passed with that uploadObject call.
 */
public class YcoreCommonUploadManage implements IUploadFuction {


    public OnTokenInvalidListener mOnTokenInvalidListener;

    public OnObjectUploadListener mOnObjectUploadListener;

    public YcoreCommonUploadManage(OnTokenInvalidListener onTokenInvalidListener) {
        mOnTokenInvalidListener = onTokenInvalidListener;
    }

    @Override
    public void uploadObject(YcoreCMSObject uploadObject, OnObjectUploadListener listener) {
        // Only the listener from the latest call is kept here. The callbacks below use the
        // listener passed to their own call.
        mOnObjectUploadListener = listener;
        final RequestBean requestBean = new RequestBean();
        requestBean.setRequestMethod(RequestMethod.POST);
        requestBean.setWhat(CmsType.COMMON_UPLOAD.getWhat());
        requestBean.setFileKey("file");
        Map<String, String> uploadHeader = FormatHeaderUtil.formatHeader(uploadObject.getMeta());
        // The token is read from the global config on every call, so a retry after
        // TokenRetryCallBack stores a token sends that new token.
        uploadHeader.put("x-ycore-cms-admin-token", YcoreCMSClient.getInstance().getCMSConfig().getCMSToken());
        if (uploadObject.getCmsCallbackUrl() != null) {
            uploadHeader.put("x-cms-callback", uploadObject.getCmsCallbackUrl());
        }
        requestBean.setHeader(uploadHeader);
        requestBean.setCallBack(new CommonUploadResultListener(this, uploadObject, listener));
        if (uploadObject instanceof YcoreObjectUpload) {
            requestBean.setUploadFileType(UploadFileType.OBJECT);
            requestBean.setObject(((YcoreObjectUpload) uploadObject).getObject());
            // For object uploads, the total size is the length of the object's serialized bytes.
            // calcSpeed uses this size to turn a percentage into bytes.
            requestBean.setTotalSize(ObjectUtils.toByteArray(((YcoreObjectUpload) uploadObject).getObject()).length);
        } else {
            String filePath = ((YcoreFileUpload) uploadObject).getFilePath();
            File uploadFile = new File(filePath);
            // For files, the size is taken from disk. A file that does not exist gives 0.
            requestBean.setTotalSize(uploadFile.length());
            requestBean.setUploadFileType(UploadFileType.FILE);
            requestBean.setFilePath(filePath);
        }
        // A null or empty object id selects the URL form without an id. Otherwise the id goes into
        // the URL, and it is also used as the file name below.
        if (TextUtils.isEmpty(uploadObject.getObjectId())) {
            requestBean.setUrl(CmsApi.getInstance().commonUploadUrl(uploadObject.getBucket(), uploadObject.isEncrypt(), uploadObject.getMd5()));
        } else {
            requestBean.setUrl(CmsApi.getInstance().commonUploadUrl(uploadObject.getBucket(), uploadObject.getObjectId(), uploadObject.isEncrypt(), uploadObject.getMd5()));
        }
        requestBean.setFileName(uploadObject.getObjectId());
        // The upload object is the sign that cancelUpload passes to HttpTool.cancelRequestBySign.
        requestBean.setCancelSign(uploadObject);
        // A one-element array lets the anonymous listener read the start time. The array is never
        // reset, so the speed is an average since this call.
        final long[] startTime = {System.currentTimeMillis()};

        requestBean.setOnUploadListener(new OnUploadListener() {
            @Override
            public void onStart(int what) {
                listener.onStart(uploadObject);
            }

            @Override
            public void onCancel(int what) {
                listener.onCancel(uploadObject);
            }

            @Override
            public void onProgress(int what, int progress) {
                listener.onProgress(uploadObject, progress);
                listener.onNetworkFlow(uploadObject, calcSpeed(progress, requestBean.getTotalSize(), startTime[0]));
            }

            @Override
            public void onFinish(int what) {
            }

            @Override
            public void onError(int what, Exception exception) {
                listener.onError(uploadObject, new YcoreError(CmsType.COMMON_UPLOAD.getWhat(), "上传失败", exception));

            }
        });


        HttpTool.request(requestBean);
    }


    /**
     * Estimates bytes per millisecond from percentage progress. For example, 50% of 2,000,000
     * bytes after 500 ms gives 0.5 * 2,000,000 / 500 = 2000.00. An elapsed time of 0 ms is treated
     * as 1 ms so the division never divides by zero.
     */
    private float calcSpeed(int currentProgress, long totalSize, long oldTime) {

        // The value is rounded to two decimals through a string. DecimalFormat uses US symbols,
        // so the decimal separator is always a dot that parseFloat accepts.
        DecimalFormat df = new DecimalFormat("########.00", DecimalFormatSymbols.getInstance(Locale.US));
        float v = (currentProgress / 100f) * totalSize / ((System.currentTimeMillis() - oldTime) == 0 ? 1 : (System.currentTimeMillis() - oldTime));

        return Float.parseFloat(df.format(v));
    }

    @Override
    public void cancelUpload(YcoreCMSObject ycoreCMSObject) {
        // The same upload object that uploadObject set as the cancel sign identifies the request
        // to cancel.
        HttpTool.cancelRequestBySign(ycoreCMSObject);
    }
}
