/*
 * Turns the HTTP outcome of a download request into calls on the caller's download listener. On
 * failure, the error body, if present, is parsed into a ResultBean so the server's own code and
 * message reach the listener; otherwise a generic download error is sent. On success, the reply
 * goes to ResponseChecker with a DownloadTokenCallback built from this instance, so a token
 * refresh can replay the same download with the same manager, object and listener.
 */
package com.drarara.cmskit.manage.download;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.rest.Response;
import com.drarara.cmskit.bean.ResultBean;
import com.drarara.cmskit.http.HttpListener;
import com.drarara.cmskit.http.ResponseChecker;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.token.TokenCallBack;

public class DownloadResponseListener implements HttpListener<JSONObject> {


    /**
     * These three fields are public and final because DownloadTokenCallback reads them to repeat
     * the download after a token refresh.
     */
    public final  YcoreDownloadManage  downloadManage;
    public final YcoreFileDownload download;
    public final  OnObjectDownLoadListener listener;

    public DownloadResponseListener(YcoreDownloadManage downloadManage, YcoreFileDownload download, OnObjectDownLoadListener listener) {
        this.downloadManage = downloadManage;
        this.download = download;
        this.listener = listener;
    }


    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // With no response or no body there is nothing to parse, so the generic download error is
        // reported.
        if (response == null || response.get()==null)
        {
            listener.onError(download, new YcoreError(CmsType.DOWNLOAD.getWhat(), CmsType.DOWNLOAD.getException(), new Exception()));
            return;
        }
        ResultBean ret = null;
        try
        {
            ret = JSON.parseObject(response.get().toJSONString(), ResultBean.class);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            listener.onError(download, new YcoreError(CmsType.DOWNLOAD.getWhat(), CmsType.DOWNLOAD.getException(), e));
            return;
        }
        // A parsed envelope supplies the server's code and message; the generic error below covers
        // a null parse result.
        if (ret != null)
        {
            listener.onError(download, new YcoreError(ret.getCode(), ret.getMessage(), new Exception()));
            return;
        }
        listener.onError(download, new YcoreError(CmsType.DOWNLOAD.getWhat(), CmsType.DOWNLOAD.getException(), new Exception()));
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        try
        {
            TokenCallBack tokenCallBack = new DownloadTokenCallback(this);

           boolean ret = ResponseChecker.responseCodeCheck(response,downloadManage.mOnTokenInvalidListener,tokenCallBack, CmsType.DOWNLOAD.getWhat());

           // The method ends here whatever the check returns; the listener's onSuccess is called
           // from the DownloadListener's onFinish in YcoreDownloadManage.
           if (!ret){
                return;
           }

        }
        catch (YcoreError error)
        {
            // A YcoreError thrown by the checker is forwarded to the caller's listener.
            listener.onError(download, error);
            error.printStackTrace();
        }
    }
}
