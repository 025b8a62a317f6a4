package com.drarara.cmskit.type;

/**
 * 上传文件类型
 *
 */
public enum UploadFileType {
    /**
     * 对象上传
     */
    OBJECT,
    /**
     * 文件上传
     */
    FILE,
}
