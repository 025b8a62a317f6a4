/*
 * Starts an upload that reports to a listener, and cancels an upload by its upload object.
 */
package com.drarara.cmskit.manage.upload;

import com.drarara.cmskit.manage.YcoreCMSObject;

public interface IUploadFuction {

    void uploadObject(YcoreCMSObject uploadObject, OnObjectUploadListener onObjectUploadListener);

    //停止上传
    void cancelUpload(YcoreCMSObject ycoreCMSObject);
}
