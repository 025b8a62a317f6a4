package com.drarara.cmskit.manage.metainfo;

import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;

/**
 * 修改元信息操作回调
 */
public interface OnMetaInfoListener {
    /**
     * 操作成功
     *
     * @param object 本地文件
     */
    void onSuccess(YcoreCMSObject object);

    /**
     * 操作失败
     *
     * @param object 本地文件
     * @param e 错误信息
     */
    void onError(YcoreCMSObject object, YcoreError e);
}
