package com.drarara.cmskit.manage.metainfo;

import com.drarara.cmskit.manage.YcoreError;

import java.util.List;
import java.util.Map;

/**
 * 批量修改元信息操作回调
 */
public interface OnBatchMetaInfosListener {

    /**
     * 操作成功
     *
     * @param objectIds 对象id列表
     * @param bucket 存储桶
     * @param header 请求头
     * @param succeedIds 成功的对象id
     */
    void onSuccess(List<String> objectIds, String bucket, Map<String,String> header,List<String> succeedIds);

    /**
     * 操作失败
     *
     * @param objectIds 对象id列表
     * @param bucket 存储桶
     * @param header 请求头
     * @param e 错误信息
     */
    void onError(List<String> objectIds, String bucket, Map<String,String> header, YcoreError e);

}
