/*
 * Parameter object for one download. Every field is public, so code may read or assign it directly
 * or through the accessors, and nothing here checks, copies or defaults a value. A new instance
 * has null references, both flags false and what 0, and the meta map and both listeners stay
 * shared with whoever passed them in.
 */
package com.drarara.cmskit.bean;

import com.alibaba.fastjson.JSONObject;
import com.drarara.cmskit.http.HttpListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;

import java.util.Map;

/**
 * One download for HttpTool: URL, target folder and name, headers and listener.
 */
public class DownloadBean {
    public String url;
    /**
     * deleteOld and range stay false until a setter runs.
     */
    public boolean deleteOld;
    public boolean range;
    public Object cancelSign;
    public String fileFolder;
    public String filename;
    /**
     * A String-to-String map, the same shape that FormatHeaderUtil.formatHeader returns.
     */
    public Map<String, String> meta;
    public RequestMethod requestMethod;
    public int what;
    public String token;
    /**
     * The JSON-result listener and the nohttp DownloadListener are separate fields, and nothing in
     * this class requires either to be set.
     */
    public HttpListener<JSONObject> httpListener;
    public DownloadListener downloadListener;
    /**
     * It has a getter but no setter, so it is set only by assigning the public field.
     */
    public String cmsCallbackUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDeleteOld() {
        return deleteOld;
    }

    public void setDeleteOld(boolean deleteOld) {
        this.deleteOld = deleteOld;
    }

    public boolean isRange() {
        return range;
    }

    public void setRange(boolean range) {
        this.range = range;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void setCancelSign(Object cancelSign) {
        this.cancelSign = cancelSign;
    }

    public String getFileFolder() {
        return fileFolder;
    }

    public void setFileFolder(String fileFolder) {
        this.fileFolder = fileFolder;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Map<String, String> getMeta() {
        return meta;
    }

    public void setMeta(Map<String, String> meta) {
        this.meta = meta;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setHttpListener(HttpListener<JSONObject> httpListener) {
        this.httpListener = httpListener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public String getCmsCallbackUrl() {
        return cmsCallbackUrl;
    }
}
