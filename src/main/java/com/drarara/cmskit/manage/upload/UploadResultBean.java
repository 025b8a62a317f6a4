package com.drarara.cmskit.manage.upload;

/**
 * The content of a common upload's reply: {"id", "md5"}.
 */
public class UploadResultBean {
    public String id;
    /**
     * Field names match the reply's JSON keys "id" and "md5".
     */
    public String md5;

    public String getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }
}
