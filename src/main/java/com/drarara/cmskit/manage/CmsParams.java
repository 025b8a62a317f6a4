/*
 * Names shared by the CMS requests: header names, query keys and keys for stored upload state.
 * Because this is an interface, every field is implicitly public static final.
 */
package com.drarara.cmskit.manage;

public interface CmsParams {
    String ENCRYPT_KEY = "isEncrypt";
    /**
     * Default for YcoreCMSObject.encrypt; being a constant it cannot change at run time, so
     * encryption per object goes through setEncrypt.
     */
    boolean encrypt = false;
    String X_CMS_OBJECT_META = "x-cms-object-meta-";
    String X_CMS_OBJECT_META_LIST = "x-cms-object-meta-list-";
    /*********
     * Header中字段
     *********/
    //用户token
    String HTTP_YCORE_USER_TOKEN = "x-ycore-auth-user-token";
    //当前文件Block
    String X_YCORE_BLOCKS = "X-Ycore-Blocks";
    //当前文件所有Block已完成上传
    String X_Ycore_Blocks_Complete = "X-Ycore-Blocks-Complete";
    //当前Block MD5 值
    String X_YCORE_BLOCK_MD5 = "X-Ycore-Block-MD5";
    //文件转储回调地址
    String HTTP_X_CMS_CALLBACK = "x-cms-callback";
    //文件MD5
    String X_CONTENT_MD5 = "Content-MD5";
    //Content-Length
    String CONTENT_LENGTH = "Content-Length";
    //Block合并完成
    String X_Ycore_Blocks_Merge_Complete = "X-Ycore-Blocks-merge-Complete";

    /**
     * Same text as the uploadId query parameter that CmsApi builds.
     */
    String X_YCORE_S3_UPLOAD = "uploadId";
    //object Id标识
    String X_YCORE_S3_OBJECT = "objectId";
    //cms token
    String X_YCORE_CMS_TOKEN = "x-ycore-cms-admin-token";
    //md5
    String X_YCORE_CMS_MD5 = "x-ycore-cms-md5";

    /**
     * 断点续传相关
     */
    String BLOCK_STATE = "BlockState";
    String UPLOAD_STATUS_YES = "yes";
    String BLOCK_SIZE = "BLOCK_SIZE";
    String FILE_BLOCK_COUNT = "blockCount";
    String INDEX = "index";
    String FILE = "file";
    String FILE_CONTENT_LENGTH = "X-Cms-Object-Meta-Cmscontentlength";
    String FILE_SIZE = "file-size";
}
