package com.drarara.cmskit.manage.query;

import com.drarara.cmskit.manage.YcoreError;

/**
 * 查询文件信息操作回调
 */
public interface OnFileInfoListener {
    /**
     * 操作成功
     *
     * @param info 本地文件
     */
    void onSuccess(YcoreFileInfo info, YcoreFileInfoPageResult result);

    /**
     * 操作失败
     *
     * @param info 本地文件
     * @param e 错误信息
     */
    void onError(YcoreFileInfo info, YcoreError e);
}
