/*
 * Handles the result of updating one object's metadata and reports it to an OnMetaInfoListener
 * with the same YcoreCMSObject. A successful response is first checked by ResponseChecker, which
 * gets an UpdateMetaInfoTokenCallBack able to repeat the update. The update counts as done only
 * when the body's content is the string SUCCESS. Failed responses are mapped to a YcoreError from
 * the body's code and message, or to the generic META_INFO error.
 */
package com.drarara.cmskit.manage.metainfo;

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
import com.drarara.cmskit.manage.token.TokenCallBack;

/**
 * 操作网络请求回调
 */
public class UpdateMetaInfoHttpListener implements HttpListener<JSONObject> {

    /**
     * Its token-invalid listener is passed to the checker, and the retry callback calls
     * updateMetaInfoManage on it.
     */
    final YcoreMetaInfoManage manage;
    final YcoreCMSObject object;
    final OnMetaInfoListener listener;

    public UpdateMetaInfoHttpListener(YcoreMetaInfoManage manage, YcoreCMSObject object, OnMetaInfoListener listener){
        this.manage = manage;
        this.object = object;
        this.listener = listener;
    }

    @Override
    public void onSucceed(int i, Response<JSONObject> response) {
        try {
            // 在请求结束后进行token是否过期判断
            TokenCallBack callBack = new UpdateMetaInfoTokenCallBack(this);
            boolean isCodeGood = ResponseChecker.responseCodeCheck(response, manage.mOnTokenInvalidListener,callBack, CmsType.META_INFO.getWhat());

            if(!isCodeGood) return;
            // 修改元信息成功
            ResultBean resultBean = JSON.parseObject(response.get().toJSONString(), ResultBean.class);
            // Any other content, including null, is reported as the generic META_INFO error.
            // Calling equals on the literal keeps a null content from throwing.
            if("SUCCESS".equals(resultBean.getContent())){
                listener.onSuccess(object);
            }else{
                listener.onError(object, new YcoreError(CmsType.META_INFO.getWhat(),CmsType.META_INFO.getException(),new Exception()));
            }
        }catch (YcoreError ycoreError) {
            listener.onError(object,ycoreError);
            ycoreError.printStackTrace();
        }
    }

    @Override
    public void onFailed(int i, Response<JSONObject> response) {
        // A missing response or body gives the generic error. Unlike the batch listener there is
        // no request-bean guard, so every failure reaches the listener.
        if (response==null||response.get()==null) {
            listener.onError(object,new YcoreError(CmsType.META_INFO.getWhat(),CmsType.META_INFO.getException(),new Exception()));
        }else{
            ResultBean resultBean = null;
            try {
                resultBean = JSON.parseObject(response.get().toJSONString(), ResultBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(object,new YcoreError(CmsType.META_INFO.getWhat(),CmsType.META_INFO.getException(),e));
                return;
            }
            // A parsed body contributes its own code and message; a null parse result falls back
            // to the generic error.
            if(resultBean!=null){
                listener.onError(object, new YcoreError(resultBean.getCode(),resultBean.getMessage(),new Exception()));
            }else{
                listener.onError(object, new YcoreError(CmsType.META_INFO.getWhat(),CmsType.META_INFO.getException(),new Exception()));
            }
        }
    }
}
