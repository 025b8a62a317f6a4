/*
 * Builds and sends POST requests that update object metadata in the CMS, either for one object or
 * for a list of ids in a bucket. Each request carries the admin token from the shared CMS config
 * in its headers, plus an HTTP listener that reports to the caller's callback. Those listeners
 * keep a reference back to this manager, so after a token refresh they call the same method again
 * with the original arguments.
 */
package com.drarara.cmskit.manage.metainfo;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.RequestMethod;
import com.drarara.cmskit.bean.RequestBean;
import com.drarara.cmskit.http.HttpTool;
import com.drarara.cmskit.manage.CmsApi;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.token.OnTokenInvalidListener;
import com.drarara.cmskit.util.FormatHeaderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改元信息管理器
 */
public class YcoreMetaInfoManage {

    /**
     * The HTTP listeners read this when they pass a response to ResponseChecker.
     */
    public OnTokenInvalidListener mOnTokenInvalidListener;

    /**
     * 构造函数
     *
     * @param mOnTokenInvalidListener token失效监听
     */
    public YcoreMetaInfoManage(OnTokenInvalidListener mOnTokenInvalidListener){
        this.mOnTokenInvalidListener = mOnTokenInvalidListener;
    }

    /**
     * 批量更新元信息
     * @param objectIds 对象id列表
     * @param bucket 存储桶
     * @param header 请求头
     * @param listener 操作回调
     */
    public void batchUpdateMetaInfoManage(List<String> objectIds, String bucket, Map<String,String> header, OnBatchMetaInfosListener listener){
        String url = CmsApi.getInstance().batchUpdateMetaInfo(bucket);
        RequestBean requestBean = new RequestBean();
        requestBean.setUrl(url);
        requestBean.setRequestMethod(RequestMethod.POST);
        // The id list itself serves as the cancel sign, and the HTTP listener keeps the same list
        // object for a retry.
        requestBean.setCancelSign(objectIds);
        requestBean.setWhat(CmsType.META_INFO.getWhat());
        // 请求头
        Map<String,String> head  = (header==null)?new HashMap<>(): header;
        head.put("x-ycore-cms-admin-token", YcoreCMSClient.getInstance().getCMSConfig().getCMSToken());
        requestBean.setHeader(head);

        // 对象id参数
        String body = JSON.toJSONString(objectIds);
        // The body is the ids as a JSON array, for example ["a","b"]. No content-type header is
        // added here.
        requestBean.setJsonBody(body);

        // 请求回调
        BatchUpdateMetaInfoHttpListener httpListener = new BatchUpdateMetaInfoHttpListener(this,objectIds,bucket,header,listener,requestBean);
        // The listener was given the caller's header argument rather than head, so onSuccess and
        // onError hand back null when null was passed.
        requestBean.setCallBack(httpListener );
        HttpTool.request(requestBean);
    }

    /**
     * 更新元信息操作
     *
     * @param object 本地文件
     * @param listener 操作回调
     */
    public void updateMetaInfoManage(YcoreCMSObject object, OnMetaInfoListener listener){
        String url = CmsApi.getInstance().updateMetaInfo(object.getBucket(), object.getObjectId());
        RequestBean requestBean = new RequestBean();
        requestBean.setUrl(url);
        requestBean.setRequestMethod(RequestMethod.POST);
        requestBean.setCancelSign(object);
        requestBean.setWhat(CmsType.META_INFO.getWhat());
        // 请求头
        Map<String,String> header  = FormatHeaderUtil.formatHeader(object.getMeta());
        // Object metadata is first turned into headers, then the token and the optional callback
        // URL are added to that map, so the map must be mutable. Unlike the batch call, no body is
        // set.
        header.put("x-ycore-cms-admin-token", YcoreCMSClient.getInstance().getCMSConfig().getCMSToken());
        if(object.getCmsCallbackUrl()!=null){
            header.put("x-cms-callback", object.getCmsCallbackUrl());
        }
        requestBean.setHeader(header);
        // 请求回调
        UpdateMetaInfoHttpListener httpListener = new UpdateMetaInfoHttpListener(this,object,listener);
        requestBean.setCallBack(httpListener );

        HttpTool.request(requestBean);
    }
}
