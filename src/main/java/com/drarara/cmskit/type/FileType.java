/*
 * Lists the media kinds with a numeric status, a description and a bucket name. Setters change
 * these values on the shared constants.
 */
package com.drarara.cmskit.type;

/**
 * 文件类型
 *
 */
public enum FileType {

    VIDEO(1, "视频", "video"),

    PHOTO(2, "图片", "photo");

    public int status;

    public String desc;

    public String bucket;

    /**
     * Leaves bucket null; VIDEO and PHOTO both use the three-argument form instead.
     */
    FileType(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    FileType(int status, String desc, String bucket) {
        this.status = status;
        this.desc = desc;
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only the in-memory constant; FileTypeConverter stores just the constant name, so
     * this value is not persisted.
     */
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
