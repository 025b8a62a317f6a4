/*
 * Describes one object for a request: bucket, object id, metadata map, callback URL, MD5 and
 * whether to encrypt. encrypt starts from CmsParams.encrypt, which is false, and every other field
 * starts null.
 */
package com.drarara.cmskit.manage;

import java.util.Map;

public class YcoreCMSObject {
    //桶名
    public String bucket;
    //文件名
    public String objectId;
    //参数设置
    public Map<String, Object> meta;
    //cms回调地址
    public String cmsCallbackUrl;
    //md5
    public String md5;
    //加密
    public boolean encrypt = CmsParams.encrypt;

    public String getBucket() {
        return bucket;
    }

    public String getObjectId() {
        return objectId;
    }

    public Map<String, Object> getMeta() {
        return meta;
    }

    public String getCmsCallbackUrl() {
        return cmsCallbackUrl;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setMeta(Map<String, Object> meta) {
        this.meta = meta;
    }

    public void setCmsCallbackUrl(String cmsCallbackUrl) {
        this.cmsCallbackUrl = cmsCallbackUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    @Override
    public String toString() {
        // Shows only bucket and objectId; meta, callback, md5 and encrypt are left out.
        return "YcoreCMSObject{" +
                "bucket='" + bucket + '\'' +
                ", objectId='" + objectId + '\'' +
                '}';
    }
}
