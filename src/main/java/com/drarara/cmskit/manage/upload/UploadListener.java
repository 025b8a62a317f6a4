package com.drarara.cmskit.manage.upload;

import com.drarara.cmskit.manage.FileInfo;

import java.io.File;
import java.util.Map;

/**
 * Low-level breakpoint upload callbacks. Progress and size are byte counts, which the caller turns
 * into a percentage.
 */
public interface UploadListener {

    /**
     * Upload success.
     */
    void onSuccess(FileInfo fileInfo);

    /**
     * Upload progress.
     *
     * @param progress byte unit.
     * @param netByte byte unit.
     */
    void onProgress(FileInfo fileInfo, long progress, long size,long netByte);

    /**
     * Upload error.
     *
     * @param code    error code.
     * @param message error message.
     */
    void onError(FileInfo fileInfo, long code, String message);

    void onCancel(FileInfo fileInfo);

    //在合并文件前,改变自定义头
    Map<String, String> mergeResultHeader();

    /**
     * Tells the merge step whether the merged object should be stored encrypted.
     */
    boolean mergeFileIsEncry();

    /**
     * Called before each part is sent; returning true lets the upload go on.
     */
    boolean beforeUploadFile(File file, FileInfo fileInfo, int index);

}
