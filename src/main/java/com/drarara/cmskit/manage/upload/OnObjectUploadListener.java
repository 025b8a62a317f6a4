/*
 * Receives events for one upload: start, integer progress, network flow, and the outcome as
 * success, error or cancel, each with the upload object concerned.
 */
package com.drarara.cmskit.manage.upload;

import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;

public interface OnObjectUploadListener {
    void onStart(YcoreCMSObject uploadObject);

    void onSuccess(YcoreCMSObject uploadObject);

    void onProgress(YcoreCMSObject uploadObject, int progress);

    void onError(YcoreCMSObject uploadObject, YcoreError error);

    void onNetworkFlow(YcoreCMSObject uploadObject, float flow);

    void onCancel(YcoreCMSObject uploadObject);

}
