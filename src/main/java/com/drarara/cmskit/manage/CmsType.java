/*
 * Lists the CMS request kinds, each carrying an error code, a numeric what value, a Chinese
 * description and an error text. The first seven are the steps of a block upload, with codes 1000
 * to 1006 and what 256 to 262. The rest are top-level operations, with codes 1100 to 1106 and what
 * 4352 to 4358. In both groups the values rise by one in declaration order.
 */
package com.drarara.cmskit.manage;

import java.io.Serializable;

/**
 * des:自定义请求方式
 */
public enum CmsType implements Serializable {
    /**
     * url starts empty for every constant and can be filled later through setUrl.
     */
    CMS_TOKEN("", "1000", 256, "获取cmsToken", "获取token异常,请联系管理员"),
    UPLOADS("", "1001", 257, "获取上传任务uploadId", "获取uploadId异常,请联系管理员"),
    PROFILE("", "1002", 258, "获取断点上传状态profile", "获取profile异常,请联系管理员"),
    UPLOAD_FILE("", "1003", 259, "开始上传文件", "上传文件异常,请联系管理员"),
    MERGE("", "1004", 260, "合并文件请求", "合并文件异常,请联系管理员"),
    MERGE_RESULT("", "1005", 261, "合并结果", "合并结果异常,请联系管理员"),
    /**
     * STOP carries an empty exception text.
     */
    STOP("", "1006", 262, "停止上传", ""),

    COMMON_UPLOAD("", "1100", 4352, "普通上传", "普通上传异常，请联系管理员"),
    BREAKPOINT_UPLOAD("", "1101", 4353, "断点上传", "断点上传异常，请联系管理员"),
    DOWNLOAD("", "1102", 4354, "下载", "下载异常，请联系管理员"),
    IMAGE_PROCESS("", "1103", 4355, "图片处理", "图片处理异常，请联系管理员"),
    FILE_INFO("", "1104", 4356, "业务索引查询", "业务索引查询异常，请联系管理员"),
    META_INFO("", "1105", 4357, "业务索引信息修改", "业务索引信息修改异常，请联系管理员"),
    BATCH_META_INFO("", "1106", 4358, "业务索引信息批量修改", "业务索引信息批量修改异常，请联系管理员");


    /**
     * These fields are public and have setters, so a change alters the single shared enum constant
     * for all of its users in the process.
     */
    public String url;
    public String errorCode;
    public int what;
    public String desc;
    public String exception;


    CmsType(String url, String errorCode, int what, String desc, String exception) {
        this.url = url;
        this.errorCode = errorCode;
        this.what = what;
        this.desc = desc;
        this.exception = exception;
    }

    /**
     * Leaves exception null.
     */
    CmsType(String url, String errorCode, int what, String desc) {
        this.url = url;
        this.errorCode = errorCode;
        this.what = what;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getException() {
        return exception;
    }


    public String getUrl() {
        return url;
    }

    public int getWhat() {
        return what;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWhat(int what) {
        this.what = what;
    }
}
