/*
 * Builds request URLs for the CMS object, image, query and block-upload endpoints as plain
 * strings, without sending anything. Every builder starts from getCmsBaseUrl, which reads the
 * endpoint from the CMSConfig held by YcoreCMSClient. So init must have run, with a config whose
 * endpoint is set, before any URL is built. Arguments are concatenated exactly as given, and the
 * shared instance keeps no state of its own.
 */
package com.drarara.cmskit.manage;

import android.text.TextUtils;

import com.drarara.cmskit.manage.image.ImageProcessType;

public class CmsApi {
    public static CmsApi instance;

    /**
     * Created on the first call while the class lock is held; later calls return the same object.
     */
    public static CmsApi getInstance() {
        synchronized (CmsApi.class) {
            if (instance == null) {
                synchronized (CmsApi.class) {
                    instance = new CmsApi();
                }
            }
        }
        return instance;
    }

    /**
     * Appends a slash only when it is missing, so each path below can start without one; an
     * endpoint ending in "api" becomes "api/", and one already ending in "/" is returned
     * unchanged.
     */
    private String getCmsBaseUrl() {
        CMSConfig cmsConfig = YcoreCMSClient.getInstance().getCMSConfig();
        String endPoint = cmsConfig.getEndPoint();
        if (!endPoint.endsWith("/")) {
            endPoint += "/";
        }
        return endPoint;
    }

    public String getProfile(String bucketName, String objectName) {
        return getCmsBaseUrl() + "cms/api-object/rbu/" + bucketName + "/" + objectName + "/profile";
    }

    public String getFileInfoUrl(String indexId, int currentPage, int pageSize) {
        // Paging values go into the query string as given: currentPage 2 and pageSize 20 yield
        // "?currentPage=2&pageSize=20".
        return getCmsBaseUrl() + "cms-query-service/es/query/" + indexId + "?currentPage=" + currentPage + "&pageSize=" + pageSize;
    }

    public String getUploadIdUrl(String bucketName) {
        return getCmsBaseUrl() + "cms/api-object/rbu/" + bucketName + "/uploads";
    }

    public String uploadFileStatus(String bucketName, String objectName, String uploadId, boolean isEncrypt) {
        return getCmsBaseUrl() + "cms/api-object/rbu/" + bucketName + "/" + objectName + "/merge?uploadId=" + uploadId + "&isEncrypt=" + isEncrypt;
    }

    public String startUploadFile(String bucketName, String objectName, int index, long blockCount, String uploadId) {
        // Block upload goes through the zuul-prefixed path, unlike profile and merge; index names
        // the block and blockCount gives the total for this uploadId.
        return getCmsBaseUrl() + "zuul/cms/api-object/rbu/" + bucketName + "/" + objectName + "?uploadId=" + uploadId + "&blockCount=" + blockCount + "&index=" + index;
    }

    /**
     * 上传结束合并
     */
    public String mergeResult(String bucketName, String objectName, String uploadId) {
        return getCmsBaseUrl() + "cms/api-object/rbu/" + bucketName + "/" + objectName + "/merge/" + uploadId;
    }

    /**
     * 普通上传（已知ObjectId）
     */
    public String commonUploadUrl(String bucketName, String objectName, boolean isEncrypt, String md5) {
        String url = "";
        // A null or empty md5 leaves the md5 parameter out; otherwise it follows isEncrypt, e.g.
        // "?isEncrypt=false&md5=abc".
        if (TextUtils.isEmpty(md5)) {
            url = getCmsBaseUrl() + "zuul/cms/api-object/object/" + bucketName + "/" + objectName + "?isEncrypt=" + isEncrypt;
        } else {
            url = getCmsBaseUrl() + "zuul/cms/api-object/object/" + bucketName + "/" + objectName + "?isEncrypt=" + isEncrypt + "&md5=" + md5;
        }
        return url;
    }

    /**
     * 普通上传（未知ObjectId）
     */
    public String commonUploadUrl(String bucketName, boolean isEncrypt, String md5) {
        String url = "";
        if (TextUtils.isEmpty(md5)) {
            url = getCmsBaseUrl() + "zuul/cms/api-object/object/upload/" + bucketName + "?isEncrypt=" + isEncrypt;
        } else {
            url = getCmsBaseUrl() + "zuul/cms/api-object/object/upload/" + bucketName + "?isEncrypt=" + isEncrypt + "&md5=" + md5;
        }
        return url;
    }


    /**
     * 普通下载
     */
    public String downloadUrl(String bucketName, String objectName) {
        return getCmsBaseUrl() + "cms/api-object/object/" + bucketName + "/" + objectName;
    }


    public String getImageProcessUrl(String bucketName, String objectName, String command, ImageProcessType type) {
        // The type's URL parameter is placed directly before command with no separator, so command
        // must carry everything that follows that parameter.
        return getCmsBaseUrl() + "cms/api-image/image/" + bucketName + "/" + objectName + "?" + type.getUrlParam() + command;
    }


    /**
     * 更新索引信息（已知ObjectID）
     */
    public String updateMetaInfo(String bucketName, String objectName) {
        return getCmsBaseUrl() + "cms/api-object/object/" + bucketName + "/" + objectName + "/update";
    }

    /**
     * 更新索引信息（未知ObjectID批量）
     */
    public String batchUpdateMetaInfo(String bucketName) {
        return getCmsBaseUrl() + "cms/api-object/object/" + bucketName + "/objectsId/batchUpdate";
    }

}
