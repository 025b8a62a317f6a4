/*
 * Parameter object for one HTTP call. All fields are public, so callers may fill them directly or
 * through setters, and none is checked, copied or given a default beyond Java's nulls, false and
 * zeros. params maps names to Object values, while header is String-to-String, the shape
 * FormatHeaderUtil.formatHeader produces from metadata.
 */
package com.drarara.cmskit.bean;

import com.alibaba.fastjson.JSONObject;
import com.drarara.cmskit.http.HttpListener;
import com.drarara.cmskit.type.UploadFileType;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.Map;

/**
 * One request for HttpTool: URL, method, params, headers, an optional file or object part, JSON body and callback.
 */
public class RequestBean {
    public String url;
    public RequestMethod requestMethod;
    public Map<String, Object> params;
    public Map<String, String> header;
    /**
     * Only a path string; nothing here checks that the file exists or can be read.
     */
    public String filePath;
    public String jsonBody;
    public Object cancelSign;
    /**
     * loading and message have getters but no setters, so they are set only by assigning the
     * fields; loading starts false.
     */
    public boolean loading;
    public String message;
    public HttpListener<JSONObject> callBack;
    public int what;
    public UploadFileType uploadFileType;
    /**
     * An in-memory value held as a plain Object; ObjectUtils.toByteArray turns a serialisable
     * value into bytes and gives an empty array otherwise.
     */
    public Object object;
    public String fileName;
    /**
     * The nohttp upload listener is kept apart from callBack, the JSON-result listener.
     */
    public OnUploadListener onUploadListener;
    public String fileKey;
    /**
     * A long, so counts above the int range fit; it starts at 0.
     */
    public long totalSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void setCancelSign(Object cancelSign) {
        this.cancelSign = cancelSign;
    }

    public boolean isLoading() {
        return loading;
    }

    public String getMessage() {
        return message;
    }

    public HttpListener<JSONObject> getCallBack() {
        return callBack;
    }

    public void setCallBack(HttpListener<JSONObject> callBack) {
        this.callBack = callBack;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public UploadFileType getUploadFileType() {
        return uploadFileType;
    }

    public void setUploadFileType(UploadFileType uploadFileType) {
        this.uploadFileType = uploadFileType;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public OnUploadListener getOnUploadListener() {
        return onUploadListener;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
