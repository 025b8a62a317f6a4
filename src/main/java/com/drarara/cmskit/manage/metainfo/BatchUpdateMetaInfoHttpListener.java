/*
 * Handles the HTTP result of a batch metadata update and reports it to an
 * OnBatchMetaInfosListener. A successful response first goes through ResponseChecker together with
 * a BatchUpdateMetaInfoTokenCallBack, which can rerun the same batch on the manager using the
 * fields kept here. Only when that check passes is the content parsed as the list of updated ids.
 * Failures become a YcoreError, built either from the body's code and message or from the generic
 * META_INFO error.
 */
package com.drarara.cmskit.manage.metainfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.rest.Response;
import com.drarara.cmskit.bean.RequestBean;
import com.drarara.cmskit.bean.ResultBean;
import com.drarara.cmskit.http.HttpListener;
import com.drarara.cmskit.http.ResponseChecker;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.token.TokenCallBack;

import java.util.List;
import java.util.Map;

/**
 * 操作网络请求回调,
 */
public class BatchUpdateMetaInfoHttpListener implements HttpListener<JSONObject> {

    /**
     * Manager that built the request. Its token-invalid listener goes to the checker, and the
     * token callback reruns the batch through it.
     */
    final YcoreMetaInfoManage manage;
    final RequestBean requestBean;
    final List objectIds;
    final String bucket;
    /**
     * The caller's original header argument, which may be null. It is passed back to the listener
     * and to the rerun as it is.
     */
    final Map header;
    final  OnBatchMetaInfosListener listener;

    public BatchUpdateMetaInfoHttpListener(YcoreMetaInfoManage manage,List objectIds,String bucket,Map header,OnBatchMetaInfosListener listener,RequestBean requestBean){
        this.manage = manage;
        this.objectIds = objectIds;
        this.bucket = bucket;
        this.header = header;
        this.listener = listener;
        this.requestBean = requestBean;
    }

    /**
     * The YcoreError thrown for a missing content is caught below, so a body whose content is null
     * ends in onError rather than onSuccess. When the checker returns false, this method returns
     * without calling the listener.
     */
    @Override
    public void onSucceed(int i, Response<JSONObject> response) {
        try {
            // 在请求结束后进行token是否过期判断
            TokenCallBack callBack = new BatchUpdateMetaInfoTokenCallBack(this);
            boolean isCodeGood = ResponseChecker.responseCodeCheck(response, manage.mOnTokenInvalidListener,callBack, CmsType.META_INFO.getWhat());
            if(!isCodeGood) return;
            ResultBean resultBean = JSON.parseObject(response.get().toJSONString(), ResultBean.class);
            if (resultBean.getContent() == null) {
                throw new YcoreError(CmsType.META_INFO.getWhat(), "response is null", new Exception());
            }
            // 批量更新元数据成功
            List<String> succeedIds = JSON.parseArray(resultBean.getContent().toString(),String.class);
            // Content is re-serialized and parsed as a string array, so content ["a","b"] yields
            // succeedIds [a, b]. objectIds is still the full list that was sent.
            listener.onSuccess(objectIds, bucket, header, succeedIds);
        }catch (YcoreError ycoreError) {
            listener.onError(objectIds, bucket, header, ycoreError);
            ycoreError.printStackTrace();
        }
    }

    /**
     * With a null request bean this method reports nothing; batchUpdateMetaInfoManage always
     * supplies one.
     */
    @Override
    public void onFailed(int i, Response<JSONObject> response) {
        if(requestBean==null) return;
        if (response == null || response.get() == null) {
            listener.onError(objectIds, bucket, header, new YcoreError(CmsType.META_INFO.getWhat(),CmsType.META_INFO.getException(),new Exception()));
            return;
        }
        // If the error body parses, the listener gets the server's own code and message. A
        // JSONException or a null parse result falls back to the generic META_INFO error.
        ResultBean resultBean = null;
        try {
            resultBean = JSON.parseObject(response.get().toJSONString(), ResultBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(objectIds, bucket,header,new YcoreError(CmsType.META_INFO.getWhat(),CmsType.META_INFO.getException(),e));
            return;
        }
        if(resultBean!=null){
            listener.onError(objectIds, bucket, header, new YcoreError(resultBean.getCode(),resultBean.getMessage(),new Exception()));
        }else{
            listener.onError(objectIds, bucket, header, new YcoreError(CmsType.META_INFO.getWhat(),CmsType.META_INFO.getException(),new Exception()));
        }
    }
}
