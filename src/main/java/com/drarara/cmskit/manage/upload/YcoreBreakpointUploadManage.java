/*
 * Runs resumable uploads of files on disk by handing them to a per-object UploadTask and
 * translating its FileInfo callbacks into OnObjectUploadListener calls. Before starting, it checks
 * that the file exists and computes its MD5. It then passes the path, the MD5, the current global
 * CMS token, the bucket and the object id to the task. Most callbacks copy the task's object id
 * onto the upload object before notifying the listener. Cancelling reaches the task by looking it
 * up again for the same object.
 */
package com.drarara.cmskit.manage.upload;

import com.drarara.cmskit.exception.YcException;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.FileInfo;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.token.OnTokenInvalidListener;
import com.drarara.cmskit.util.EncryptUtils;
import com.drarara.cmskit.util.FormatHeaderUtil;

import java.io.File;
import java.util.Map;

public class YcoreBreakpointUploadManage implements IUploadFuction {

    public static final String TAG = "YcoreBreakpointUploadMa";

    /**
     * This listener is handed to each UploadTask started here through setOnTokenInvalidListener.
     */
    public OnTokenInvalidListener mOnTokenInvalidListener;

    public YcoreBreakpointUploadManage(OnTokenInvalidListener onTokenInvalidListener) {
        mOnTokenInvalidListener = onTokenInvalidListener;
    }

    @Override
    public void uploadObject(YcoreCMSObject ycoreCMSObject, OnObjectUploadListener listener) {
        // Object uploads are not handled by this manager and return without any listener callback.
        // Anything else is cast to YcoreFileUpload.
        if (ycoreCMSObject instanceof YcoreObjectUpload) {
            return;
        }
        String filePath = ((YcoreFileUpload) ycoreCMSObject).getFilePath();
        File uploadFile = new File(filePath);
        // A missing file is reported to the listener through onError.
        if (!uploadFile.exists()) {
            listener.onError(ycoreCMSObject, new YcoreError(CmsType.BREAKPOINT_UPLOAD.getWhat(), "File not found: " + filePath, new Exception("File not found: " + filePath)));
            return;
        }
        // The MD5 is computed over the whole file before the task is created.
        String md5 = EncryptUtils.getFileMd5(uploadFile);

        try {
            // cancelUpload calls getInstant with the same object to reach this task.
            UploadTask uploadTask = UploadTask.getInstant(ycoreCMSObject);
            uploadTask.setOnTokenInvalidListener(mOnTokenInvalidListener);
            uploadTask.startUploading(new FileInfo(new UploadListener() {
                @Override
                public void onSuccess(FileInfo fileInfo) {
                    ycoreCMSObject.setObjectId(fileInfo.getObjectId());
                    listener.onSuccess(ycoreCMSObject);
                }

                @Override
                public void onProgress(FileInfo fileInfo, long progress, long size,long netByte) {
                    ycoreCMSObject.setObjectId(fileInfo.getObjectId());
                    // Byte progress becomes a whole percentage. For example, 512 of 2048 bytes
                    // gives 0.25 * 100 = 25. netByte is forwarded as the network flow.
                    listener.onProgress(ycoreCMSObject, (int) (((double) progress / (double) size) * 100));
                    listener.onNetworkFlow(ycoreCMSObject,(float) netByte);
                }

                @Override
                public void onError(FileInfo fileInfo, long code, String message) {
                    ycoreCMSObject.setObjectId(fileInfo.getObjectId());
                    // The task's numeric code is not used. The error carries the BREAKPOINT_UPLOAD
                    // code and the task's message.
                    listener.onError(ycoreCMSObject, new YcoreError(CmsType.BREAKPOINT_UPLOAD.getWhat(), message, new Exception()));

                }

                @Override
                public void onCancel(FileInfo fileInfo) {
                    ycoreCMSObject.setObjectId(fileInfo.getObjectId());
                    listener.onCancel(ycoreCMSObject);
                }

                @Override
                public Map<String, String> mergeResultHeader() {
                    // Supplies the object's meta, formatted as headers, for the merge step.
                    return FormatHeaderUtil.formatHeader(ycoreCMSObject.getMeta());
                }

                @Override
                public boolean mergeFileIsEncry() {
                    return ycoreCMSObject.isEncrypt();
                }


                @Override
                public boolean beforeUploadFile(File file, FileInfo fileInfo, int taskIndex) {
                    ycoreCMSObject.setObjectId(fileInfo.getObjectId());
                    // onStart is sent from this hook with the task's current object id, and the
                    // hook always returns true.
                    listener.onStart(ycoreCMSObject);
                    return true;
                }
            }, filePath, md5, YcoreCMSClient.getInstance().getCMSConfig().getCMSToken(), ycoreCMSObject.getBucket(), ycoreCMSObject.getObjectId()));
        } catch (YcException e) {
            // A YcException thrown while creating or starting the task is wrapped with the generic
            // BREAKPOINT_UPLOAD message.
            listener.onError(ycoreCMSObject, new YcoreError(CmsType.BREAKPOINT_UPLOAD.getWhat(), CmsType.BREAKPOINT_UPLOAD.getException(), e));
            e.printStackTrace();
        }

    }


    @Override
    public void cancelUpload(YcoreCMSObject ycoreCMSObject) {
        UploadTask.getInstant(ycoreCMSObject).cancelUploading(ycoreCMSObject);
    }

}
