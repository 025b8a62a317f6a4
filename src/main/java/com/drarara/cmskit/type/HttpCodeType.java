/*
 * Names the numeric result codes from a service call, each with a message text. byCodeToObj turns
 * a raw code back into a constant.
 */
package com.drarara.cmskit.type;

public enum HttpCodeType {

    /**
     * 方法执行成功
     */
    SUCCESS(0, "SUCCESS"),

    /**
     * 未知错误
     */
    UNKNOWN_ERROR(1, "Unknown Error"),


    /**
     * 404
     */
    NOT_FOUND(404, "Not Found"),

    /**
     * TOKEN失效
     */
    TOKEN_TIMEOUT(401, "cms token timeout"),


    /**
     * 500
     */
    INTERNAL_SERVER_ERROR(500, "Internal Server Error"),


    /**
     * 文件类型异常
     */
    FILE_TYPE_EXCEPTION(501, "File Type Not Supported"),


    /**
     * 合并上传文件时，uploadId丢失
     */
    MERGE_UPLOAD_ID_NOT_FOUND(902, "上传的文件uploadId丢失");

    public int code;

    public String value;

    HttpCodeType(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans values() linearly, and every code is unique, so the first match is the only match. Any
     * unlisted code, for example 403, returns UNKNOWN_ERROR, the same result as a real code 1.
     */
    public static HttpCodeType byCodeToObj(int code) {
        for (HttpCodeType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return UNKNOWN_ERROR;
    }
}
