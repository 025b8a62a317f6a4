/*
 * Handles the result of a paged file-info query and reports it to an OnFileInfoListener with the
 * same YcoreFileInfo. A successful response passes through ResponseChecker with a
 * FileInfoTokenCallBack that can rerun getFileInfo. The body's content is then parsed into a
 * YcoreFileInfoPageResult. Failed responses become a YcoreError built from the body's code and
 * message, or from the generic FILE_INFO error.
 */
package com.drarara.cmskit.manage.query;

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

/**
 * 查询文件信息请求回调
 */
public class FileInfoHttpListener implements HttpListener<JSONObject> {

    /**
     * This manager supplies the token-invalid listener for the checker and is the target of the
     * rerun.
     */
    final YcoreFileInfoManage manage;
    final YcoreFileInfo info;
    final OnFileInfoListener listener;

    public FileInfoHttpListener(YcoreFileInfoManage manage,YcoreFileInfo info,OnFileInfoListener listener){
        this.manage = manage;
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void onSucceed(int i, Response<JSONObject> response) {
        try {
            // 在请求结束后进行token是否过期判断
            TokenCallBack callBack = new FileInfoTokenCallBack(this);
            boolean isCodeGood = ResponseChecker.responseCodeCheck(response, manage.mOnTokenInvalidListener,callBack, CmsType.FILE_INFO.getWhat());

            // When the checker returns false, the listener is not called from here.
            if(!isCodeGood) return;
            // 查询文件信息成功
            ResultBean resultBean = JSON.parseObject(response.get().toJSONString(), ResultBean.class);

            // The error is thrown inside the try, so the catch below turns a null content into
            // onError with this message.
            if (resultBean.getContent() == null) {
                throw new YcoreError(CmsType.FILE_INFO.getWhat(), "response is null", new Exception());
            }
            // Content is re-serialized to JSON text and parsed again into the page result.
            YcoreFileInfoPageResult result = JSON.parseObject(resultBean.getContent().toString(),YcoreFileInfoPageResult.class);
            listener.onSuccess(info, result);
        }catch (YcoreError ycoreError) {
            listener.onError(info,ycoreError);
            ycoreError.printStackTrace();
        }
    }

    @Override
    public void onFailed(int i, Response<JSONObject> response) {
        // No response or no body gives the generic FILE_INFO error.
        if (response==null||response.get()==null) {
            listener.onError(info,new YcoreError(CmsType.FILE_INFO.getWhat(),CmsType.FILE_INFO.getException(),new Exception()));
        }else{
            ResultBean resultBean = null;
            try {
                resultBean = JSON.parseObject(response.get().toJSONString(), ResultBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(info,new YcoreError(CmsType.FILE_INFO.getWhat(),CmsType.FILE_INFO.getException(),e));
                return;
            }
            // A parsed error body keeps the server's code and message; otherwise the generic error
            // is used.
            if(resultBean!=null){
                listener.onError(info, new YcoreError(resultBean.getCode(),resultBean.getMessage(),new Exception()));
            }else{
                listener.onError(info, new YcoreError(CmsType.FILE_INFO.getWhat(),CmsType.FILE_INFO.getException(),new Exception()));
            }
        }
    }
}
