/*
 * Callbacks for a file transfer: progress with bytes and speed, per-FileBean errors, header and
 * file-parameter merging, a boolean pre-upload hook per file, and success.
 */
package com.drarara.cmskit.listener;

import com.drarara.cmskit.bean.FileBean;

import java.io.File;
import java.util.Map;

/**
 * 交易
 */
public interface TransactionListener {

    void onProgress(String transCode, long writeBytes, long totalBytes, long currentSpeed);

    void onError(FileBean fileBean, long flowId, String errorMsg);

    Map<String, String> mergeResultHeader();

    Map<String, Object> mergeFileParams(FileBean fileBean);

    boolean beforeUploadFile(FileBean fileBean, File file, int index);

    void completeSuccess();

    void onSuccess(String responseBody);
}
