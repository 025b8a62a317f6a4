/*
 * Uploads one local file to a CMS server in fixed-size blocks and resumes from the blocks the
 * server already holds. startUploading checks the file and calls profileByUploadId. That method
 * looks up a cached uploadId for the file's objectId: with none it asks the server for a new
 * session (getUploadId); otherwise it fetches the block profile (getProfile). The profile ends the
 * task, starts a merge, or yields a block bitmap that sets blockIndex, and startUploadFile then
 * sends blocks one at a time, each success callback queueing the next. After a merge, the result
 * is polled once a second while the server answers waiting. Progress, errors, cancel and success
 * go to the UploadListener held by FileInfo, and all shared state (uploadId, blockIndex,
 * blockCount) lives in fields that the asynchronous callbacks change.
 */
package com.drarara.cmskit.manage.upload;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.drarara.cmskit.bean.RequestBean;
import com.drarara.cmskit.bean.ResultBean;
import com.drarara.cmskit.exception.YcException;
import com.drarara.cmskit.http.HttpListener;
import com.drarara.cmskit.http.HttpTool;
import com.drarara.cmskit.http.LogInfo;
import com.drarara.cmskit.http.ResponseChecker;
import com.drarara.cmskit.log.LogTool;
import com.drarara.cmskit.manage.CmsApi;
import com.drarara.cmskit.manage.CmsType;
import com.drarara.cmskit.manage.FileInfo;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.token.OnTokenInvalidListener;
import com.drarara.cmskit.manage.token.TokenCallBack;
import com.drarara.cmskit.type.HttpCodeType;
import com.drarara.cmskit.type.MergeType;
import com.drarara.cmskit.util.CacheTool;
import com.drarara.cmskit.util.CommonUtils;
import com.drarara.cmskit.util.EncryptUtils;
import com.drarara.cmskit.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadTask {

    /**
     * Public static handle to the queue of the most recently constructed task; the constructor
     * overwrites it.
     */
    public static RequestQueue cmsRequestQueue;
    /**
     * Every request of this task, including token-retried ones restarted through
     * profileByUploadId, goes through this queue, which is what cancelUploading cancels.
     */
    private RequestQueue mRequestQueue;
    /**
     * Handed to ResponseChecker in every success callback together with mTokenCallBack and the
     * step's what code.
     */
    public OnTokenInvalidListener mOnTokenInvalidListener;
    /**
     * Receives a new token from the token flow, stores it both in the global CMS config and in
     * this task's FileInfo, then restarts at profileByUploadId. The failed step is therefore not
     * replayed directly: the cached uploadId decides whether a profile or a new session is
     * requested. Any YcException on the way is only logged, so no listener callback fires for it.
     */
    public TokenCallBack mTokenCallBack = new TokenCallBack() {
        @Override
        public void onTokenGeted(String token) {
            try {
                YcoreCMSClient.getInstance().getCMSConfig().setCMSToken(token);
                fileInfo.setCmsToken(token);
                profileByUploadId();
            } catch (YcException e) {
                LogTool.error(e.getMessage(), e);
            }
        }
    };

    /* 参数 */
    public FileInfo fileInfo;

    /**
     * One task per key object, looked up through the key's equals and hashCode; entries are
     * removed only by cancelUploading.
     */
    public static Map<YcoreCMSObject, UploadTask> mUploadTaskMap = new HashMap<>();

    /**
     * Returns the task already registered for this key, or builds and registers a new one;
     * building one also replaces the static cmsRequestQueue.
     */
    public static UploadTask getInstant(YcoreCMSObject keyObject) {
        if (mUploadTaskMap.keySet().contains(keyObject)) {
            return mUploadTaskMap.get(keyObject);
        } else {
            UploadTask instance = new UploadTask();
            mUploadTaskMap.put(keyObject, instance);
            return instance;
        }

    }

    public UploadTask() {
        // The static queue is replaced by every new task. Each task sends its requests through
        // its own queue, so cancelAll acts only on this task's requests.
        cmsRequestQueue = NoHttp.newRequestQueue();
        mRequestQueue = cmsRequestQueue;
    }

    /**
     * 待上传文件
     */
    public File uploadFile;
    /**
     * 文件的绝对路径
     */
    public String filePath;
    /**
     * 服务器返回对应的ID,用于块上传文件使用关联
     */
    public String uploadId;


    /**
     * 块的总数
     */
    public long blockCount = 0;

    /**
     * 当前上传块的位置，上传一块，增加1,上传完一次结束；
     */
    public int blockIndex = 0;


    /**
     * 失败次数记录
     */
    public int cmsErrorIndex = 0;
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the task; Android throws if that thread has none. The merge-result polling runs through it.
     */
    public Handler handler = new Handler();

    /**
     * Resets the failure counter; called on start, after a new uploadId is obtained, and on
     * success.
     */
    private void initErrorIndex() {
        cmsErrorIndex = 0;
    }

    private void errorIndexAdd() {
        cmsErrorIndex++;
    }


    /**
     * Entry point. It fills the fields from info, derives blockCount from the path, and queues the
     * first request; everything after that runs in callbacks. A null info throws before any field
     * changes.
     */
    public void startUploading(FileInfo info) throws YcException {
        if (info == null) {
            throw new YcException("任务为空");
        }
        this.fileInfo = info;
        this.filePath = info.getFilePath();
        this.uploadFile = new File(filePath);
        this.blockCount = CommonUtils.getBlockCount(filePath);
        initErrorIndex();
        // File.length() is 0 both for an empty file and for a path that does not exist, so either
        // case is reported through onError and nothing is sent.
        if (uploadFile.length() == 0) {
            onError("文件异常,请检查");
            return;
        }
        outLogInfo("开始上传任务");
        profileByUploadId();

    }

    /**
     * Cancels this task's queued requests, tells the listener, and unregisters the key. Cancelling
     * does not delete the cached uploadId, so a later start for the same objectId resumes from the
     * profile.
     */
    public void cancelUploading(YcoreCMSObject keyObject) {
        try {
            outLogInfo("取消上传任务");
            // This cancels every pending request in this task's own queue. The task is
            // then dropped from the map, so the next getInstant for this key builds a fresh task.
            mRequestQueue.cancelAll();
            onCancel("停止上传");
            if (mUploadTaskMap.keySet().contains(keyObject)) {
                mUploadTaskMap.remove(keyObject);
            }
        } catch (Exception e) {
            // Any exception while cancelling is reported to the listener as an error carrying the
            // STOP code instead of a cancel.
            LogTool.error("停止上传失败");
            this.onError(CmsType.STOP.getErrorCode());
        }
    }

    /**
     * 获取UploadId
     *
     * @param cmsType
     * @throws YcException
     */
    private void getUploadId(CmsType cmsType) throws YcException {
        // Opens a new upload session. The headers carry the block count, the whole-file MD5 and
        // the byte size so the server can check the blocks that follow. A YcException from
        // building or queueing is rethrown with the step's exception text.
        try {
            outLogInfo("2、获取uploadId");
            RequestBean requestBean = new RequestBean();
            requestBean.setUrl(CmsApi.getInstance().getUploadIdUrl(fileInfo.getBucket()));
            requestBean.setRequestMethod(RequestMethod.GET);
            requestBean.setWhat(cmsType.getWhat());
            Map<String, String> header = new HashMap<>();
            header.put("x-ycore-cms-admin-token", getFileInfo().getCmsToken());
            header.put("X-Ycore-Blocks", String.valueOf(blockCount));
            header.put("x-ycore-cms-md5", getFileInfo().getFileMd5());
            header.put("file-size", String.valueOf(uploadFile.length()));
            requestBean.setHeader(header);
            requestBean.setCallBack(getUploadIdCallBack(cmsType));
            HttpTool.cmsRequest(requestBean, mRequestQueue);
        } catch (YcException e) {
            throw new YcException(cmsType.getException(), e);
        }

    }

    /**
     * upload uploadIdCallBack
     *
     * @return
     */
    private HttpListener<JSONObject> getUploadIdCallBack(CmsType cmsType) {
        // Handles the new-session reply. On success it stores uploadId and the server's objectId,
        // caches their pairing, and starts sending from block 0.
        return new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                try {
                    //必须首先判断Token验证
                    if (!ResponseChecker.responseCodeCheck(response, mOnTokenInvalidListener, mTokenCallBack, cmsType.getWhat())) {
                        return;
                    }
                    JSONObject json = response.get();
                    ResultBean resultBean = JSON.parseObject(json.toJSONString(), ResultBean.class);
                    if (resultBean.getCode() != HttpCodeType.SUCCESS.getCode()) {
                        onError(getMessage(resultBean, cmsType.getErrorCode()));
                        return;
                    }
                    // The content is turned into a string and parsed as JSON separately for each
                    // key. The objectId returned by the server replaces the one in FileInfo, so
                    // later URLs and the cache key use the server's id.
                    uploadId = parseUploadId(String.valueOf(resultBean.getContent()), cmsType);
                    getFileInfo().setObjectId(parseObjectId(String.valueOf(resultBean.getContent()), cmsType));
                    outLogInfo("获取uploadId成功");
                    initErrorIndex();
                    //保存FileID与服务器返回的ID的关系
                    saveUploadIdToFileId(uploadId);
                    // A new session holds no blocks, so uploading starts at block 0.
                    blockIndex = 0;
                    startUploadFile(CmsType.UPLOAD_FILE);
                } catch (Exception e) {
                    // Any exception, including the ones parseUploadId and parseObjectId throw for
                    // missing keys, ends the upload with an error callback.
                    e.printStackTrace();
                    onError(e.getMessage(), e);
                } catch (YcoreError ycoreError) {
                    ycoreError.printStackTrace();
                    onError(ycoreError.getMessage(), ycoreError);
                }

            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {
                // Transport-level failure; the message is built by onFailedMessage from the
                // request exception and HTTP code.
                onError(onFailedMessage(response, cmsType.getErrorCode()));
            }

        };
    }

    /**
     * 上传文件的状态信息
     *
     * @param cmsType
     * @throws YcException
     */
    private void getProfile(CmsType cmsType) throws YcException {
        // Asks the server which blocks of the cached session it holds. uploadId is sent both as a
        // header and as a request parameter.
        try {
            outLogInfo("3、获取profile");
            RequestBean requestBean = new RequestBean();
            requestBean.setUrl(CmsApi.getInstance().getProfile(getFileInfo().getBucket(), getFileInfo().getObjectId()));
            requestBean.setRequestMethod(RequestMethod.GET);
            requestBean.setWhat(cmsType.getWhat());
            Map<String, String> headers = new HashMap<>();
            headers.put("x-ycore-cms-admin-token", getFileInfo().getCmsToken());
            headers.put("uploadId", uploadId);
            requestBean.setHeader(headers);
            Map<String, Object> params = new HashMap<>();
            params.put("uploadId", uploadId);
            requestBean.setParams(params);
            requestBean.setCallBack(getProfileCallBack(cmsType));
            HttpTool.cmsRequest(requestBean, mRequestQueue);
        } catch (YcException e) {
            throw new YcException(cmsType.getException(), e);
        }

    }

    /**
     * upload getProfileCallBack
     *
     * @return
     */
    private HttpListener<JSONObject> getProfileCallBack(CmsType cmsType) {
        // Handles the profile reply; a success code passes the content to parseBlockState, and any
        // other code is reported as an error.
        return new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                try {
                    JSONObject json = response.get();
                    // The server no longer knows this uploadId. The dead session is dropped and a
                    // new one is requested from block 0 (checked first: the checker throws for it).
                    if (json != null && json.getIntValue("code") == HttpCodeType.NOT_FOUND.getCode()) {//重新获取uploadId
                        CacheTool.removeKey(getFileInfo().getObjectId());
                        blockIndex = 0;
                        getUploadId(CmsType.UPLOADS);
                        return;
                    }
                    //必须首先判断Token验证
                    if (!ResponseChecker.responseCodeCheck(response, mOnTokenInvalidListener, mTokenCallBack, cmsType.getWhat())) {
                        return;
                    }
                    // json is used here without a null check; the checker above has already
                    // accepted the response.
                    ResultBean resultBean = JSON.parseObject(json.toJSONString(), ResultBean.class);
                    if (resultBean.getCode() == HttpCodeType.SUCCESS.getCode()) {
                        parseBlockState(resultBean, cmsType);
                    } else {
                        onError(getMessage(resultBean, cmsType.getErrorCode()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e.getMessage(), e);
                } catch (YcoreError ycoreError) {
                    ycoreError.printStackTrace();
                    onError(ycoreError.getMessage(), ycoreError);
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {
                onError(onFailedMessage(response, cmsType.getErrorCode()));
            }

        };
    }

    /**
     * merge file
     *
     * @param cmsType
     * @throws YcException
     */
    private void mergeFile(CmsType cmsType) throws YcException {
        // Asks the server to join the uploaded blocks. The listener chooses the encryption flag in
        // the URL and may add headers through mergeResultHeader; a null map adds none.
        try {
            outLogInfo("5、合并文件请求");
            RequestBean requestBean = new RequestBean();
            requestBean.setUrl(CmsApi.getInstance()
                    .uploadFileStatus(fileInfo.getBucket(), getFileInfo().getObjectId(), uploadId, getUploadListener().mergeFileIsEncry()));
            requestBean.setRequestMethod(RequestMethod.POST);
            requestBean.setWhat(cmsType.getWhat());
            Map<String, String> headers = new HashMap<>();
            headers.put("x-ycore-cms-admin-token", getFileInfo().getCmsToken());
            Map<String, String> mergeResultHeader = getUploadListener().mergeResultHeader();
            if (mergeResultHeader != null) {
                headers.putAll(mergeResultHeader);
            }
            requestBean.setHeader(headers);
            requestBean.setCallBack(mergeFileCallBack(cmsType));
            HttpTool.cmsRequest(requestBean, mRequestQueue);
        } catch (YcException e) {
            throw new YcException(cmsType.getException(), e);
        }
    }

    /**
     * Upload mergeFileCallBack
     *
     * @return
     */
    private HttpListener<JSONObject> mergeFileCallBack(CmsType cmsType) {
        // Handles the merge request reply; on success the merge outcome is fetched next with
        // MERGE_RESULT.
        return new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                try {
                    JSONObject json = response.get();
                    // The merge request found no such uploadId. The dead session is dropped and the
                    // upload restarts from block 0 under a new uploadId (checked first: the checker
                    // throws for it).
                    if (json != null && json.getIntValue("code") == HttpCodeType.MERGE_UPLOAD_ID_NOT_FOUND.getCode()) {//重新获取uploadid
                        CacheTool.removeKey(getFileInfo().getObjectId());
                        blockIndex = 0;
                        getUploadId(CmsType.UPLOADS);
                        return;
                    }
                    //必须首先判断Token验证
                    if (!ResponseChecker.responseCodeCheck(response, mOnTokenInvalidListener, mTokenCallBack, cmsType.getWhat())) {
                        return;
                    }
                    ResultBean resultBean = JSON.parseObject(json.toJSONString(), ResultBean.class);
                    if (resultBean.getCode() != HttpCodeType.SUCCESS.getCode()) {
                        onError(getMessage(resultBean, cmsType.getErrorCode()));
                    } else {
                        mergeResult(CmsType.MERGE_RESULT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e.getMessage(), e);
                } catch (YcoreError ycoreError) {
                    ycoreError.printStackTrace();
                    onError(ycoreError.getMessage(), ycoreError);
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {
                onError(onFailedMessage(response, cmsType.getErrorCode()));
            }

        };
    }

    /**
     * Fetches the outcome of a requested merge; it is called once after mergeFile succeeds and
     * again each time the server still reports waiting.
     */
    private void mergeResult(CmsType cmsType) throws YcException {
        try {
            outLogInfo("6、合并文件结果");
            RequestBean requestBean = new RequestBean();
            requestBean.setUrl(CmsApi.getInstance().mergeResult(fileInfo.getBucket(), getFileInfo().getObjectId(), uploadId));
            requestBean.setRequestMethod(RequestMethod.GET);
            requestBean.setWhat(cmsType.getWhat());
            Map<String, String> headers = new HashMap<>();
            headers.put("x-ycore-cms-admin-token", getFileInfo().getCmsToken());
            headers.put("uploadId", uploadId);
            requestBean.setHeader(headers);
            requestBean.setCallBack(mergeResultCallBack(cmsType));
            HttpTool.cmsRequest(requestBean, mRequestQueue);
        } catch (YcException e) {
            throw new YcException(cmsType.getException(), e);
        }
    }

    /**
     * mergereult callback
     *
     * @return
     */
    private HttpListener<JSONObject> mergeResultCallBack(CmsType cmsType) {
        // The content must be a non-empty string naming a merge state; an empty value is reported
        // as an error, and a non-string content fails the cast and reaches the catch below.
        return new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                try {
                    //必须首先判断Token验证
                    if (!ResponseChecker.responseCodeCheck(response, mOnTokenInvalidListener, mTokenCallBack, cmsType.getWhat())) {
                        return;
                    }
                    JSONObject json = response.get();
                    ResultBean resultBean = JSON.parseObject(json.toJSONString(), ResultBean.class);
                    if (resultBean.getCode() != HttpCodeType.SUCCESS.getCode()) {
                        onError(getMessage(resultBean, cmsType.getErrorCode()));
                    } else if (TextUtils.isEmpty((String) resultBean.getContent())) {
                        onError(getMessage(resultBean, cmsType.getErrorCode()));
                    } else {
                        outLogInfo("6、合并文件请求成功：" + response.get().toJSONString());
                        /*
                              合并结果：合并成功 special:waiting、success、 合并失败：failed
                              当返回状态为success,才进行下一步操作；waiting做异步请求；
                        */
                        parseMergeResult(resultBean, cmsType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e.getMessage(), e);
                } catch (YcoreError ycoreError) {
                    ycoreError.printStackTrace();
                    onError(ycoreError.getMessage(), ycoreError);
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {
                onError(onFailedMessage(response, cmsType.getErrorCode()));
            }
        };
    }

    /**
     * Cuts block blockIndex from the file into its own block file and posts it as multipart field
     * "file". The block size comes from CommonUtils.getFileBlockSize of the full length, and the
     * same value is sent in the BLOCK_SIZE header.
     */
    private void startUploadFile(final CmsType cmsType) throws YcException {
        try {
            outLogInfo("4、startUploadFile-上传文件取文件前,index:" + blockIndex);
            /*获取文件*/
            File blockFile = CommonUtils.getFileBlock(uploadFile, CommonUtils.getFileBlockSize(uploadFile.length()), blockIndex);
            // The null test comes first so that length() and exists() are never called on null.
            if (blockFile == null || blockFile.length() == 0 || !blockFile.exists()) {
                throw new YcException("文件分片异常");
            }
            // The listener can veto a block; a false answer ends the upload with this step's error
            // code and sends nothing.
            if (!getUploadListener().beforeUploadFile(blockFile, getFileInfo(), blockIndex)) {
                onError(cmsType.getErrorCode());
                return;
            }
            outLogInfo("4.1、startUploadFile-上传文件-文件,index:" + blockIndex);
            /*文件md5*/
            String blockMd5 = EncryptUtils.encryptMD5File2String(blockFile).toLowerCase();
            final RequestBean requestBean = new RequestBean();
            requestBean.setUrl(CmsApi.getInstance().startUploadFile(fileInfo.getBucket(),
                    getFileInfo().getObjectId(), blockIndex, blockCount, uploadId));
            requestBean.setRequestMethod(RequestMethod.POST);
            requestBean.setWhat(cmsType.getWhat());
            Map<String, String> headers = new HashMap<>();
            headers.put("x-ycore-cms-admin-token", getFileInfo().getCmsToken());
            headers.put("Content-Length", String.valueOf(blockFile.length()));
            headers.put("index", String.valueOf(blockIndex));
            headers.put("blockCount", String.valueOf(blockCount));
            headers.put("uploadId", uploadId);
            headers.put("BLOCK_SIZE", String.valueOf(CommonUtils.getFileBlockSize(uploadFile.length())));
            headers.put("Content-MD5", blockMd5);
            requestBean.setHeader(headers);
            Map<String, Object> params = new HashMap<>();
            params.put("index", blockIndex);
            requestBean.setParams(params);
            requestBean.setFileKey("file");
            requestBean.setFilePath(blockFile.getAbsolutePath());
            // The callback keeps blockFile so that, on success, it can measure the block for
            // progress and speed and then delete it.
            requestBean.setCallBack(startUploadFileCallBack(cmsType, blockFile));
            outLogInfo("4.2、startUploadFile-上传文件开始传,index:" + blockIndex);
            HttpTool.cmsRequest(requestBean, mRequestQueue);
            outLogInfo("4.2.1、startUploadFile-上传文件加入上传队列,index:" + blockIndex);
        } catch (YcException e) {
            // The original exception is only logged; the rethrown one carries the step's exception
            // text without the cause.
            LogTool.error(e.getMessage() + ">" + LogInfo.logInfo("", "", e));
            throw new YcException(cmsType.getException());
        }

    }

    /**
     * Upload startUploadFileCallBack
     *
     * @return
     */
    private HttpListener<JSONObject> startUploadFileCallBack(final CmsType cmsType, final File blockFile) {
        // The time is taken when the request is about to be queued, so the measured speed includes
        // any wait in the queue as well as the transfer.
        final long startTime = System.currentTimeMillis();
        return new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                startUploadFileSuccess(response, cmsType, startTime, blockFile);
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {
                onError(onFailedMessage(response, cmsType.getErrorCode()));
            }

        };
    }

    /**
     * Moves the upload forward after one block is accepted: it reports progress, deletes the block
     * file, and either sends the next block or re-checks the profile. The block file is deleted
     * only on this path.
     */
    private void startUploadFileSuccess(Response<JSONObject> response, final CmsType cmsType, long startTime, File blockFile) {
        try {
            outLogInfo("4.3、startUploadFile-上传文件请求成功,index:" + blockIndex + ">>>" + response.get().toJSONString());
            if (!ResponseChecker.responseCodeCheck(response, mOnTokenInvalidListener, mTokenCallBack, cmsType.getWhat())) {
                return;
            }
            JSONObject json = response.get();
            ResultBean resultBean = JSON.parseObject(json.toJSONString(), ResultBean.class);
            if (resultBean.getCode() != HttpCodeType.SUCCESS.getCode()) {
                //会阻断整个上传流程
                onError(getMessage(resultBean, cmsType.getErrorCode()));
                return;
            }
            outLogInfo("4.4、startUploadFileSuccess 上传文件,index:" + blockIndex + ">>>成功>>>" + response.get().toJSONString());
            /*记录进度*/
            long speed = getSpeed(startTime, blockFile.length());
            // Progress is reported before blockIndex is incremented, so the uploaded size is the
            // completed blocks plus this block's length.
            onProgress(blockFile.length(), speed);
            FileUtils.deleteFile(blockFile);
            // Example with blockCount 3: after block 0 succeeds the index becomes 1 and block 1 is
            // sent. After block 2 it becomes 3, equal to blockCount, and the profile is fetched
            // again; a profile reporting all blocks complete then starts the merge.
            if (++blockIndex == blockCount) {
                //已经全部完毕，重新获取文件状态；
                profileByUploadId();
            } else {
                /*上传下一个文件*/
                outLogInfo("4.5、startUploadFileSuccess 上传下一个文件,index:" + blockIndex + ">>>成功");
                startUploadFile(CmsType.UPLOAD_FILE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage(), e);
        } catch (YcoreError ycoreError) {
            ycoreError.printStackTrace();
            onError(ycoreError.getMessage(), ycoreError);
        }

    }

    /**
     * Returns kilobytes per second as a whole number. Example: 2097152 bytes in 1500 ms gives
     * 2097152 / 1024 = 2048 (integer division), then 2048 / 1.5 = 1365.33, truncated to 1365. Zero
     * elapsed time counts as one second.
     */
    private long getSpeed(long startTime, long lastSize) {
        //每秒钟上传速度
        long endTime = System.currentTimeMillis();
        double secondCost = (double) (endTime - startTime) / 1000;
        secondCost = secondCost == 0 ? 1 : secondCost;
        return (long) (lastSize / 1024 / secondCost);//kb/s
    }


    /**
     * @param errorCode
     */
    private void onError(String errorCode) {
        // Passes the message to the listener unchanged with the bytes already uploaded. If
        // fileInfo is null, the NullPointerException is caught and only logged.
        try {
            outLogError(errorCode);
            UploadListener uploadListener = fileInfo.getListener();
            if (uploadListener != null) {
                uploadListener.onError(getFileInfo(), currentIndexSize(), errorCode);
            }
        } catch (Exception e) {
            LogTool.error(e.getMessage(), e);
        }
    }

    /**
     * @param errorCode
     * @param throwable
     */
    private void onError(String errorCode, Throwable throwable) {
        // Like the variant above, but also logs the throwable and puts a fixed retry prompt before
        // the message that reaches the listener.
        try {
            outLogError(errorCode, throwable);
            UploadListener uploadListener = fileInfo.getListener();
            if (uploadListener != null) {
                uploadListener.onError(getFileInfo(), currentIndexSize(), "上传失败，请重传;"+errorCode);
            }
        } catch (Exception e) {
            LogTool.error(e.getMessage(), e);
        }
    }

    /**
     * @param errorCode
     */
    private void onCancel(String errorCode) {
        // The listener's onCancel receives only the FileInfo; the text is only logged.
        try {
            outLogError(errorCode);
            UploadListener uploadListener = fileInfo.getListener();
            if (uploadListener != null) {
                uploadListener.onCancel(getFileInfo());
            }
        } catch (Exception e) {
            LogTool.error(e.getMessage(), e);
        }
    }

    /**
     * 上传进度回调
     *
     * @param blockLength
     * @throws YcException
     */
    private void onProgress(long blockLength, long speed) throws YcException {
        // Example: with blockIndex 2, a block size of 4 MiB and a 1 MiB last block, size is 8 MiB
        // + 1 MiB, sent together with the file length and the speed.
        try {
            long size = currentIndexSize() + blockLength;
            UploadListener uploadListener = fileInfo.getListener();
            if (uploadListener != null) {
                uploadListener.onProgress(getFileInfo(), size, uploadFile.length(), speed);
            }
        } catch (YcException e) {
            throw new YcException(e.getMessage(), e);
        }
    }

    /**
     * @throws YcException
     */
    private void onSuccess() throws YcException {
        // Deleting the cache entry makes a later upload with this objectId open a new session
        // instead of resuming.
        initErrorIndex();
        CacheTool.removeKey(fileInfo.getObjectId());
        UploadListener uploadListener = fileInfo.getListener();
        if (uploadListener != null) {
            uploadListener.onSuccess(getFileInfo());
        }
    }

    /**
     * Central null check for fileInfo; most request builders call it, so a missing FileInfo raises
     * YcException instead of a NullPointerException.
     */
    private FileInfo getFileInfo() throws YcException {
        if (fileInfo == null) {
            throw new YcException("fileInfo " + " is null");
        } else {
            return fileInfo;
        }
    }

    private UploadListener getUploadListener() throws YcException {
        return getFileInfo().getListener();
    }

    /**
     * Builds "message;serverCode;stepCode", with a fixed retry prompt used when the server message
     * is empty.
     */
    private String getMessage(ResultBean resultBean, String stateCode) {
        if (!TextUtils.isEmpty(resultBean.getMessage())) {
            return resultBean.getMessage() + ";" + resultBean.getCode() + ";" + stateCode;
        } else {
            return "上传失败，请重传" + ";" + resultBean.getCode() + ";" + stateCode;
        }
    }

    /**
     * Maps the merge state string: success finishes the task, waiting schedules another poll, and
     * failed reports an error.
     */
    private void parseMergeResult(ResultBean resultBean, CmsType cmsType) throws YcException {
        MergeType mergeType = MergeType.byValueToObj((String) resultBean.getContent());
        switch (mergeType) {
            case SUCCESS:
                onSuccess();
                break;
            case WAITING:
                waitingPostDelayed(cmsType);
                break;
            case FAILED:
                onError(getMessage(resultBean, cmsType.getErrorCode()));
                break;
            default:
                break;
        }
    }

    /**
     * After 1000 ms, requests the merge result again on the handler's thread; cmsType is used only
     * for the error code if that request cannot be queued.
     */
    private void waitingPostDelayed(final CmsType cmsType) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mergeResult(CmsType.MERGE_RESULT);
                } catch (Exception e) {
                    LogTool.error(e.getMessage(), e);
                    onError(cmsType.getErrorCode());
                }

            }
        }, 1000);
    }

    /**
     * @return 已上传完成的块对应的大小
     */
    private long currentIndexSize() {
        // Bytes covered by the completed blocks. When every block is done it returns the real file
        // length, because the last block can be shorter. Example: 10 MiB in 4 MiB blocks, index 2
        // gives 8 MiB, index 3 gives 10 MiB rather than 12.
        if (blockIndex == blockCount) {
            return uploadFile.length();
        } else {
            return blockIndex * CommonUtils.getFileBlockSize(uploadFile.length());
        }
    }

    private long getUploadSize() {
        return blockIndex * CommonUtils.getFileBlockSize(uploadFile.length())
                + CommonUtils.getFileBlockSize(uploadFile.length());
    }

    /**
     * @param resultBean
     * @param cmsType
     */
    private void parseBlockState(ResultBean resultBean, CmsType cmsType) throws YcException {
        // The content is parsed as a JSON object and checked in order: merge already done ends
        // with success; "Complete" equal to "yes" starts the merge; otherwise BlockState sets the
        // resume point. A reply without the Complete key throws.
        JSONObject json = JSON.parseObject(resultBean.getContent().toString());
        if (json == null) {
            throw new YcException(cmsType.getException());
        } else if ("yes".equals(json.getString("X-Ycore-Blocks-merge-Complete"))) {
            onSuccess();
        } else if (json.containsKey("X-Ycore-Blocks-Complete")) {
            if (json.getString("X-Ycore-Blocks-Complete").equals("yes")) {
                mergeFile(CmsType.MERGE);
            } else if (json.containsKey("BlockState")) {
                parseFileStatus(json.getString("BlockState"));
            } else {
                onError(getMessage(resultBean, cmsType.getErrorCode()));
            }
        } else {
            throw new YcException(cmsType.getException());
        }
    }

    /**
     * 解析文件状态
     * 格式如下:
     * 0000  //当前没有文件
     * 1111  //当前上传完成所有的文件
     * 1100  //已经上传了两个文件，第三个文件还未上传
     *
     * @param fileStatus
     * @throws YcException
     */
    private void parseFileStatus(String fileStatus) throws YcException {
        // Scanning starts at block 0, so no block the server lacks is skipped.
        blockIndex = 0;
        // Counts the leading '1' characters and resumes at the first '0'. Example: "1100" gives
        // blockIndex 2 and "0000" gives 0. For "1011" it gives 1, and blocks 1, 2 and 3 are then
        // sent in sequence, so blocks after the first gap are sent again.
        while (fileStatus.length() > 0 && blockIndex < fileStatus.length()) {
            if (fileStatus.charAt(blockIndex) == '1') {
                blockIndex += 1;
            } else {
                break;
            }
        }
        startUploadFile(CmsType.UPLOAD_FILE);
    }

    /**
     * A URLError yields a fixed message; any other failure gives the retry prompt with the step
     * code and the HTTP response code.
     */
    private String onFailedMessage(Response<JSONObject> response, String errorCode) {
        Exception exception = response.getException();
        if (exception != null && exception instanceof URLError) {
            return "URL异常，请联系管理员";
        } else {
            return "上传失败，请重传:" + errorCode + ";http:" + response.responseCode();
        }
    }

    /**
     * @param msg
     */
    public void outLogInfo(String msg) {
        // Every log line includes the FileInfo's string form, so logs show which file the step
        // belongs to.
        LogTool.info("上传任务-文件：>>>>：【" + msg + "】info:" + fileInfo);
    }

    /**
     * @param msg
     */
    public void outLogError(String msg) {
        LogTool.error("上传任务-文件：>>>>：【" + msg + "】info:" + fileInfo);
    }

    /**
     * @param msg
     * @param e
     */
    public void outLogError(String msg, Throwable e) {
        LogTool.error("上传任务-文件：>>>>：【" + msg + "】info:" + fileInfo, e);
    }


    /**
     * 保存objectId与uploadId的对应关系
     */
    private void saveUploadIdToFileId(String uploadId) throws YcException {
        // Called after setObjectId, so the cache key is the server's objectId; profileByUploadId
        // reads the same key to resume.
        CacheTool.writeToCacheFile(getFileInfo().getObjectId(), uploadId);
    }

    /**
     * An empty result from the cache means no session was saved for this objectId.
     */
    private String getUploadIdByObjectId(String objectId) {
        return CacheTool.readFromCacheFile(objectId);
    }

    /**
     * Reads uploadId from the content JSON; a content that parses to null, a missing key and an
     * empty value each throw, and the calling callback turns that into onError.
     */
    private String parseUploadId(String content, CmsType cmsType) throws YcException {
        JSONObject object = JSON.parseObject(content);
        if (object == null) {
            throw new YcException(cmsType.getErrorCode());
        } else if (!object.containsKey("uploadId")) {
            throw new YcException("服务器不存在key：uploadId");
        } else {
            String uploadIdStr = object.getString("uploadId");
            if (TextUtils.isEmpty(uploadIdStr)) {
                throw new YcException("服务器返回的key：uploadId为空");
            }
            return uploadIdStr;
        }
    }

    /**
     * Reads objectId from the same content JSON and throws when the content parses to null or the
     * key is missing.
     */
    private String parseObjectId(String content, CmsType cmsType) throws YcException {
        JSONObject object = JSON.parseObject(content);
        if (object == null) {
            throw new YcException(cmsType.getErrorCode());
        } else if (!object.containsKey("objectId")) {
            throw new YcException("服务器不存在key：objectId");
        } else {
            String objectId = object.getString("objectId");
            if (TextUtils.isEmpty(uploadId)) {
                throw new YcException("服务器返回的key：objectId为空");
            }
            return objectId;
        }
    }

    /**
     * 达到断点上传效果；app生成的objectiId和服务器返回的objectId不一样；
     * 本地有上传记录就查找uploadId ,若没有且status为404( uploadId not exist)
     */
    private void profileByUploadId() throws YcException {
        // Resume point shared by start, the token callback, and the end of the block loop; the
        // cached uploadId decides between a new session and a profile check.
        uploadId = getUploadIdByObjectId(fileInfo.getObjectId());
        if (TextUtils.isEmpty(uploadId)) {
            //有uploadId使用uploadId,无uploadId重新获取uploadid;
            getUploadId(CmsType.UPLOADS);
        } else {
            //有uploadId使用uploadId,无uploadId重新获取uploadid;
            /*上传文件前获取Profile数据*/
            getProfile(CmsType.PROFILE);
        }
    }

    /**
     * Must be set before requests run, because each success callback reads the field at that
     * moment.
     */
    public void setOnTokenInvalidListener(OnTokenInvalidListener mOnTokenInvalidListener) {
        this.mOnTokenInvalidListener = mOnTokenInvalidListener;
    }
}
