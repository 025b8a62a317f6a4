/*
 * Collects the string constants used to build CMS requests: auth and callback header names, file
 * and MD5 headers, object-metadata prefixes and the keys for chunked upload (block count, index,
 * block size, state, completion and per-block MD5). Some values are header names and others are
 * plain form or map keys, so the casing differs between them.
 */
package com.drarara.cmskit.util;

/**
 * Interface fields are implicitly public static final, so every value here is a compile-time
 * constant.
 */
public interface CmsParams {

    // ------------------------------------------------------------------
    // ------------------------------ 本地KEY ----------------------------
    // ------------------------------------------------------------------

    /**
     * 是否加密
     */
    String ENCRYPT_KEY = "isEncrypt";

    /**
     * Fixed at false at compile time; no code can switch encryption on at runtime. ENCRYPT_KEY is
     * only the key name.
     */
    boolean encrypt = false;

    // ------------------------------------------------------------------
    // ------------------------------ Cms服务请求 ----------------------------
    // ------------------------------------------------------------------

    /**
     * http 请求头部 : x-ycore-auth-user-token
     */
    String HTTP_YCORE_USER_TOKEN = "x-ycore-auth-user-token";

    /**
     * http 请求头部 : x-cms-callback
     */
    String HTTP_X_CMS_CALLBACK = "x-cms-callback";


    /**
     * 单个文件对应UploadID
     */
    String X_YCORE_S3_UPLOAD = "uploadId";

    // ------------------------------ 文件 ---------------------------------

    /**
     * 内容长度 : Content-Length
     */
    String CONTENT_LENGTH = "Content-Length";


    /**
     * 内容MD5 : Content-MD5
     */
    String X_CONTENT_MD5 = "Content-MD5";

    /**
     * 文件
     */
    String FILE = "file";

    /**
     * 请求头部 : x-ycore-cms-md5
     */
    String X_YCORE_CMS_MD5 = "x-ycore-cms-md5";

    /**
     * 请求头部 : x-ycore-cms-token
     */
    String X_YCORE_CMS_TOKEN = "x-ycore-cms-token";

    /**
     * 文件大小
     */
    String FILE_SIZE = "file-size";

    /**
     * x-cms-object-meta-*
     */
    String X_CMS_OBJECT_META = "x-cms-object-meta-";

    /**
     * 上传状态标识 : yes
     */
    String UPLOAD_STATUS_YES = "yes";


    // ------------------------------ 分块上传 ---------------------------------

    /**
     * 分块数
     */
    String X_YCORE_BLOCKS = "X-Ycore-Blocks";

    /**
     * 分块数量
     */
    String FILE_BLOCK_COUNT = "blockCount";

    /**
     * 块序号
     */
    String INDEX = "index";

    /**
     * 分块大小
     */
    String BLOCK_SIZE = "BLOCK_SIZE";

    /**
     * 分块状态
     */
    String BLOCK_STATE = "BlockState";

    /**
     * 分块完成
     */
    String X_Ycore_Blocks_Complete = "X-Ycore-Blocks-Complete";

    /**
     * 分块MD5
     */
    String X_YCORE_BLOCK_MD5 = "X-Ycore-Block-MD5";

}
