/*
 * Sends a paged file-info query to the CMS for one bucket, with the admin token from the shared
 * config. The result goes to a FileInfoHttpListener, which can rerun the query after a token
 * refresh.
 */
package com.drarara.cmskit.manage.query;

import com.yanzhenjie.nohttp.RequestMethod;
import com.drarara.cmskit.bean.RequestBean;
import com.drarara.cmskit.http.HttpTool;
import com.drarara.cmskit.manage.CmsApi;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.token.OnTokenInvalidListener;
import com.drarara.cmskit.util.FormatHeaderUtil;

import java.util.Map;

/**
 * 查询文件信息管理器
 */
public class YcoreFileInfoManage {

    /**
     * FileInfoHttpListener hands this to the response checker.
     */
    public OnTokenInvalidListener mOnTokenInvalidListener;

    /**
     * 构造函数
     *
     * @param mOnTokenInvalidListener token失效监听
     */
    public YcoreFileInfoManage(OnTokenInvalidListener mOnTokenInvalidListener){
        this.mOnTokenInvalidListener = mOnTokenInvalidListener;
    }

    /**
     * 获取文件信息
     *
     * @param info 本地文件
     * @param listener 操作回调
     */
    public void getFileInfo(YcoreFileInfo info, OnFileInfoListener listener){
        // Bucket, page and page size all go into the URL; the POST carries no body.
        String url = CmsApi.getInstance().getFileInfoUrl(info.getBucket(), info.getCurrentPage(), info.getPageSize());
        RequestBean requestBean = new RequestBean();
        requestBean.setUrl(url);
        requestBean.setRequestMethod(RequestMethod.POST);
        requestBean.setCancelSign(info);
        requestBean.setWhat(CmsType.FILE_INFO.getWhat());
        // 请求头
        Map<String,String> header  = FormatHeaderUtil.formatHeader(info.getMeta());
        // The map starts from headers derived from the info's metadata, so it must accept new
        // entries. The token key overwrites any metadata header with the same name.
        header.put("x-ycore-cms-admin-token", YcoreCMSClient.getInstance().getCMSConfig().getCMSToken());
        if(info.getCmsCallbackUrl()!=null){
            header.put("x-cms-callback", info.getCmsCallbackUrl());
        }
        // Unlike the metadata update, this request declares a JSON content type.
        header.put("Content-Type", "application/json");

        requestBean.setHeader(header);
        // 请求回调
        FileInfoHttpListener httpListener = new FileInfoHttpListener(this,info,listener);
        requestBean.setCallBack(httpListener );

        HttpTool.request(requestBean);
    }
}
