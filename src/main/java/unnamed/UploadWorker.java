/*
 * Runs one policy task's upload as a chain of callbacks. The constructor keeps the task's files
 * that exist on disk. start sets up the storage client with the endpoint and the current sign.
 * upload(i) sends file i and calls itself with i+1 from the success callback. Past the last file
 * it asks VideoRecordService to commit, and ReplyHandler turns the reply into database updates and
 * list messages. stop() shares stopped and current with the chain. fail() and the commit reply
 * both clear the task's running flags and its AppState.uploadSessions entry.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drarara.cmskit.manage.CMSConfig;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.manage.YcoreCMSObject;
import com.drarara.cmskit.manage.YcoreError;
import com.drarara.cmskit.manage.token.TokenCallBack;
import com.drarara.cmskit.manage.upload.OnObjectUploadListener;
import com.drarara.cmskit.util.CacheTool;
import com.sylarix.cs.common.app.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * One policy's upload: the ID photos and the video go one after another through the storage SDK's
 * chunked upload (token = the server's sign), then the policy is committed to the app server.
 * Reports 1700 (progress text) and 1003 (done) to the list, or 3000/4000 on failure; arg1 = task index.
 */
public class UploadWorker implements UploadSession {
    public Timer timer;
    public PolicyTask task;
    public Context context;
    public UploadListFragment.UploadHandler handler;
    public SessionManager adapter;
    public UploadListFragment fragment;
    /**
     * The list order is the upload order: aid file, then iid file, then video file.
     */
    public List<UploadFile> files = new ArrayList<>();
    /**
     * The file being sent; stop() cancels it through the client.
     */
    public UploadFile current;
    /**
     * Checked at each step of the chain, so after stop() no further file starts and no commit is
     * made.
     */
    public boolean stopped;

    public UploadWorker(Context context, PolicyTask task, UploadListFragment.UploadHandler handler,
                        SessionManager adapter, UploadListFragment fragment) {
        this.context = context;
        this.task = task;
        this.handler = handler;
        this.adapter = adapter;
        this.fragment = fragment;
        // Null entries and files whose path is missing on disk are dropped, so every index points
        // to an existing file.
        for (UploadFile file : new UploadFile[]{task.getAidFile(), task.getIidFile(), task.getVideoFile()}) {
            if (file != null && new File(file.getFilePath()).exists()) {
                files.add(file);
            }
        }
    }

    public void start() {
        CMSConfig config = new CMSConfig();
        config.setEndPoint(task.endpoint);
        config.setCMSToken(AppState.sign);
        // renewSign is registered here as the client's callback for getting a new token.
        YcoreCMSClient.getInstance().init(context, config, this::renewSign);
        // Must follow init, since every step of the chain uses the client set up here.
        upload(0);
    }

    public void stop() {
        stopped = true;
        if (current != null) {
            // The listener's onCancel is empty, so a cancel sends no message to the list.
            YcoreCMSClient.getInstance().initBreakpointUploadManage().cancelUpload(current);
        }
    }

    @Override
    public PolicyTask getTask() {
        return task;
    }

    public void upload(final int i) {
        if (stopped) {
            return;
        }
        // i equals the size only after every file has succeeded or been skipped; an empty file
        // list commits at once.
        if (i == files.size()) {
            new VideoRecordService().commitAllData(task, new ReplyHandler(null), context);
            return;
        }
        current = files.get(i);
        // A file the storage already holds (its object id without an open chunk session) is not sent again.
        if (!TextUtils.isEmpty(current.getObjectId()) && TextUtils.isEmpty(CacheTool.readFromCacheFile(current.getObjectId()))) {
            upload(i + 1);
            return;
        }
        YcoreCMSClient.getInstance().initBreakpointUploadManage().uploadObject(current, new OnObjectUploadListener() {
            @Override
            public void onStart(YcoreCMSObject object) {
                remember(object, i);
            }

            @Override
            public void onProgress(YcoreCMSObject object, int progress) {
                // Overall percent across all files, using integer division: with 3 files, file 1
                // at 50% gives (100+50)/3 = 50.
                send(1700, "已上传" + (i * 100 + progress) / files.size() + "%");
            }

            @Override
            public void onSuccess(YcoreCMSObject object) {
                remember(object, i);
                // The next file starts only from the success callback, so files never upload in
                // parallel.
                upload(i + 1);
            }

            @Override
            public void onError(YcoreCMSObject object, YcoreError error) {
                // One failed file ends the whole task; later files are not tried.
                fail(4000, "上传失败：" + error.getMessage());
            }

            @Override
            public void onNetworkFlow(YcoreCMSObject object, float flow) {
            }

            @Override
            public void onCancel(YcoreCMSObject object) {
            }
        });
    }

    /** The file's object id, kept from the upload's start so that 续传 resumes the same object. */
    public void remember(YcoreCMSObject object, int i) {
        // Stored in LSRecord.remark1 for the row with this policy's ContId and this file's type as
        // OperationType.
        App.getDatabase().execSQL("update LSRecord set remark1=? where ContId=? and OperationType=?",
                new Object[]{object.getObjectId(), task.contId, files.get(i).type});
    }

    /** The storage service refused the sign: ask the app server for a new one. */
    public void renewSign(TokenCallBack callBack) {
        // A 1300 reply hands the current AppState.sign to callBack; any other code except 2800
        // fails the task through ReplyHandler.
        new VideoRecordService().getSign(task, new ReplyHandler(callBack), context);
    }

    public void send(int what, String text) {
        Message msg = handler.obtainMessage(what, text);
        // arg1 carries the task index, so the list can tell which row the message belongs to.
        msg.arg1 = task.index;
        msg.sendToTarget();
    }

    public void fail(int what, String text) {
        // The flags and the session entry are cleared before the message goes out, so the list
        // already sees the task as stopped when it handles it.
        task.running = false;
        task.getItem().setUploading(false);
        AppState.uploadSessions.remove(task.contId);
        send(what, text);
    }

    /** Replies of the commit (2800) and of a renewed sign (1300). */
    public class ReplyHandler extends Handler {
        /**
         * Null for the commit reply; only the sign reply uses it.
         */
        public final TokenCallBack callBack;

        public ReplyHandler(TokenCallBack callBack) {
            // Bound to the main looper, so replies are handled on the main thread whatever thread
            // posts them.
            super(Looper.getMainLooper());
            this.callBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1300) {
                callBack.onTokenGeted(AppState.sign);
            } else if (msg.what == 2800) {
                String uploadTimes = task.getItem().getUploadTimes();
                // Example: an empty upload count writes VideoCount "1", and a count of "2" writes
                // "3"; IsDone becomes '1'.
                App.getDatabase().execSQL("update LSCont set IsDone='1', VideoCount=? where ContId=?", new Object[]{
                        String.valueOf(uploadTimes.isEmpty() ? 1 : Integer.parseInt(uploadTimes) + 1), task.contId});
                task.running = false;
                task.getItem().setUploading(false);
                // The task leaves the adapter before 1003 is sent.
                adapter.remove(task);
                AppState.uploadSessions.remove(task.contId);
                send(1003, null);
            } else {
                // 4000 passes through and every other code is reported as 3000, with msg.obj as
                // the text ("null" when absent).
                fail(msg.what == 4000 ? 4000 : 3000, String.valueOf(msg.obj));
            }
        }
    }
}
