/*
 * Callbacks a caller implements to follow one object download; YcoreDownloadManage drives them
 * from the network library's events, with progress as a percentage and onNetworkFlow carrying a
 * speed value.
 */
package com.drarara.cmskit.manage.download;

import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;

import java.util.Map;

public interface OnObjectDownLoadListener
{
    void onStart(YcoreCMSObject object, Map<String, Object> meta);
    void onProgress(YcoreCMSObject object, int progress);
    void onError(YcoreCMSObject object, YcoreError e);
    void onCancel(YcoreCMSObject object);
    void onSuccess(YcoreCMSObject object);
    void onNetworkFlow(YcoreCMSObject object, float kb);
}
