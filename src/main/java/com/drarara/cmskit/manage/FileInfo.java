/*
 * Carries one file's state through an upload: local path, MD5, the token and bucket to use, the
 * server object id, the listener to report to, an extra caller object, and the bytes uploaded so
 * far. All fields are public and mutable. The constructor sets every field except object and
 * uploadSize, which start as null and 0. toString leaves out cmsToken, listener and uploadSize.
 */
package com.drarara.cmskit.manage;

import com.drarara.cmskit.manage.upload.UploadListener;

/**
 * des:文件信息
 */
public class FileInfo {
    public String objectId;
    public String filePath;
    public String fileMd5;
    public String cmsToken;
    public String bucket;
    /**
     * Untyped slot for the caller; within this class it is read only by getObject and toString.
     */
    public Object object;
    public UploadListener listener;
    /**
     * Starts at 0 and is updated only by callers through setUploadSize; a long keeps byte counts
     * above Integer.MAX_VALUE exact.
     */
    public long uploadSize;

    public FileInfo(UploadListener listener, String filePath, String fileMd5, String cmsToken, String bucket, String objectId) {
        this.listener = listener;
        this.filePath = filePath;
        this.fileMd5 = fileMd5;
        this.cmsToken = cmsToken;
        this.bucket = bucket;
        this.objectId = objectId;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCmsToken() {
        return cmsToken;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getObjectId() {
        return objectId;
    }

    public UploadListener getListener() {
        return listener;
    }

    public Object getObject() {
        return object;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCmsToken(String cmsToken) {
        this.cmsToken = cmsToken;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setObject(Object object) {
        this.object = object;
    }


    public long getUploadSize() {
        return uploadSize;
    }

    public void setUploadSize(long uploadSize) {
        this.uploadSize = uploadSize;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "objectId='" + objectId + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", bucket='" + bucket + '\'' +
                ", object=" + object +
                '}';
    }
}
