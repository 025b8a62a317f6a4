/*
 * Downloads an app update in the background and hands it to the package installer, reporting
 * progress through one reused notification. onStartCommand stores the intent extras and starts a
 * worker thread. The worker picks the target file, asks the server for the content length, then
 * streams the body to disk while copyWithProgress posts numeric codes to the static uiHandler,
 * which updates the notification on the main thread. For a ".patch" URL, the finished case copies
 * the running APK aside, merges it with the patch into the new APK and signals finishHandler to
 * install it; a full APK is installed directly. totalLength is static and is shared by the worker
 * and both handlers.
 */
package com.sylarix.cs.ui.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import unnamed.PatchUtil;

public class DownLoadService extends Service {
    /**
     * Set by prepareTarget before any download starts; its file name becomes the notification
     * title.
     */
    public File apkFile = null;
    /**
     * Static so that the static HTTP helpers can post to it; it only exists after onCreate has
     * run.
     */
    public static Handler uiHandler;
    /**
     * Receives 1004 from the merge thread once the merged APK is on disk, and starts installation
     * on the main thread.
     */
    public static Handler finishHandler;
    /**
     * Byte count announced by the server, cast to int by the worker. copyWithProgress compares the
     * bytes it copied against it, and the notification's progress bar uses it as its maximum.
     */
    public static int totalLength;
    /**
     * Holds the address that is actually requested; it comes from prepareTarget's return value,
     * not from the "url" extra.
     */
    public String downloadUrl;
    public String downloadAddress;
    public String appName;
    public NotificationManager notificationManager;
    public Notification notification;
    public String progressText;
    public String totalSizeText;
    /**
     * Filled only for ".patch" URLs and handed to PatchUtil.applyPatch along with the file paths.
     */
    public String md5 = "";
    /**
     * appVersion and version build the patch file name "<appVersion>_to_<version>.patch", so for
     * example 1.0 and 1.1 give "1.0_to_1.1.patch".
     */
    public String appVersion = "";
    public String version = "";
    /**
     * Captured once, when the service object is constructed; the backup, patch and merged APK
     * paths are built from it.
     */
    public String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Only its ".patch" suffix is examined; it decides between the patch flow and the full-APK
     * flow.
     */
    public String url = "";

    /**
     * The service is only started, never bound, so there is no binder to return.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends a full GET only to read the entity length. A non-200 status or an IOException yields
     * 0, which the worker treats as "not found". A reported length of 0 also posts 1002 from here.
     * An unknown length is negative in HttpEntity, and the worker maps it to failure code 4.
     */
    public static long fetchContentLength(String url) {
        HttpGet request = buildGet(url);
        long length = 0L;
        try {
            HttpResponse response = executeGet(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity.getContentLength() == 0) {
                    uiHandler.sendEmptyMessage(1002);
                }
                length = entity.getContentLength();
            }
        } catch (IOException e) {
        }
        return length;
    }

    /**
     * Opens a second request, separate from the one that read the length. On 200 it returns the
     * entity's stream; in every other case it returns null after printing a marker that tells the
     * non-200, protocol-error and I/O-error paths apart. A null stream makes saveStreamToFile do
     * nothing.
     */
    public static InputStream openDownloadStream(String url) {
        HttpGet request = buildGet(url);
        try {
            HttpResponse response = executeGet(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                System.out.println("成功");
                entity.getContentLength();
                return entity.getContent();
            }
            System.out.println("失败1");
        } catch (ClientProtocolException e) {
            System.out.println("失败2");
        } catch (IOException e) {
            System.out.println("失败3");
        }
        return null;
    }

    /**
     * Copies in 1 KB chunks, flushes after each one and adds the bytes to count. When the stream
     * ends, count is compared with the static totalLength: a mismatch posts 4, a match posts a
     * final 1001 with the full length followed by 2, and a non-positive totalLength posts 1002.
     * Exceptions from read or write reach the worker's catch blocks in onStartCommand.
     */
    public static void copyWithProgress(InputStream is, OutputStream os, Handler handler) throws IOException {
        if (is != null && os != null) {
            BufferedInputStream in = new BufferedInputStream(is);
            BufferedOutputStream out = new BufferedOutputStream(os);
            byte[] buffer = new byte[1024];
            int len = 0;
            int count = 0;
            long starttime = System.currentTimeMillis();
            while (true) {
                len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                String logLine = "len-->" + len;
                out.write(buffer, 0, len);
                out.flush();
                count += len;
                // report progress at most every four seconds
                if (System.currentTimeMillis() - starttime >= 4000) {
                    // Resetting the timer here measures each interval from the previous report, so
                    // a ten-second download sends about two progress messages before the final
                    // one.
                    starttime = System.currentTimeMillis();
                    Message message = Message.obtain();
                    message.what = 1001;
                    message.arg1 = count;
                    handler.sendMessage(message);
                }
            }
            // The final 1001 with the exact total fills the bar before 2 starts installation or
            // merging.
            if (totalLength > 0) {
                if (count != totalLength) {
                    handler.sendEmptyMessage(4);
                } else {
                    Message message = Message.obtain();
                    message.what = 1001;
                    message.arg1 = totalLength;
                    handler.sendMessage(message);
                    handler.sendEmptyMessage(2);
                }
            } else {
                handler.sendEmptyMessage(1002);
            }
            out.close();
            os.close();
            in.close();
            is.close();
        }
    }

    /**
     * Creates any missing parent directories, then opens the file, which truncates earlier
     * content, and delegates the copy; copyWithProgress closes the file stream. A null stream or a
     * null file does nothing.
     */
    public static void saveStreamToFile(InputStream is, File targetFile, Handler handler) throws IOException {
        if (is != null && targetFile != null) {
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            copyWithProgress(is, new FileOutputStream(targetFile), handler);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getSharedPreferences("download", Context.MODE_PRIVATE);
        this.notificationManager = (NotificationManager) getSystemService("notification");
        this.notification = new Notification(android.R.drawable.ic_menu_upload, "下载提示", System.currentTimeMillis());
        this.notification.flags = Notification.FLAG_NO_CLEAR;
        this.notification.defaults = Notification.DEFAULT_LIGHTS;
        this.notification.contentView = new RemoteViews(getPackageName(), R.layout.layout_noti);
        // 0 start, 1 already exists, 2 finished, 4 failed, 1001 progress, 1002 not found, 1003 network error
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent just before the copy starts; it sizes the progress bar to totalLength
                    // so that later 1001 messages can set the progress directly in bytes.
                    case 0:
                        Toast.makeText(DownLoadService.this.getApplicationContext(), "开始下载更新...", Toast.LENGTH_LONG).show();
                        DownLoadService.this.notification.contentView.setTextViewText(R.id.tvName_Noti, DownLoadService.this.appName);
                        DownLoadService.this.notification.contentView.setTextViewText(R.id.tvProgress_Noti, DownLoadService.this.formatFileSize(0));
                        DownLoadService.this.notification.contentView.setTextViewText(R.id.tvFileLength_Noti, DownLoadService.this.formatFileSize(DownLoadService.totalLength));
                        DownLoadService.this.totalSizeText = DownLoadService.this.formatFileSize(DownLoadService.totalLength);
                        DownLoadService.this.notification.contentView.setProgressBar(R.id.progressBar1, DownLoadService.totalLength, 0, false);
                        DownLoadService.this.notificationManager.notify(1000, DownLoadService.this.notification);
                        return;
                    case 1:
                        Toast.makeText(DownLoadService.this.getApplicationContext(), "下载的更新文件已存在！", Toast.LENGTH_LONG).show();
                        return;
                    // For a patch, backup and merge run on a new thread because both are file I/O.
                    // The installer starts through finishHandler only if the merged APK exists
                    // afterwards; mergePatch deletes it and posts 4 when merging fails.
                    case 2:
                        if (DownLoadService.this.url.endsWith(".patch")) {
                            DownLoadService.this.notification.contentView.setTextViewText(R.id.tvName_Noti, DownLoadService.this.appName + "下载成功,合成中...");
                            DownLoadService.this.notification.flags = Notification.FLAG_AUTO_CANCEL;
                            DownLoadService.this.notificationManager.notify(1000, DownLoadService.this.notification);
                            new Thread() {
                                @Override
                                public void run() {
                                    DownLoadService.this.backupCurrentApk();
                                    DownLoadService.this.mergePatch(DownLoadService.this.md5);
                                    if (new File(DownLoadService.this.storageDir + "/Sunbridge.apk").exists()) {
                                        DownLoadService.finishHandler.sendEmptyMessage(1004);
                                    }
                                }
                            }.start();
                            return;
                        }
                        DownLoadService.this.notification.contentView.setTextViewText(R.id.tvName_Noti, DownLoadService.this.appName + "下载成功");
                        DownLoadService.this.notification.flags = Notification.FLAG_AUTO_CANCEL;
                        DownLoadService.this.notificationManager.notify(1000, DownLoadService.this.notification);
                        // A full APK needs no merge, so it is installed straight from the main
                        // thread.
                        DownLoadService.this.installApk();
                        return;
                    // stopSelf ends the service; the notification can then be swiped away because
                    // of FLAG_AUTO_CANCEL.
                    case 4:
                        Toast.makeText(DownLoadService.this.getApplicationContext(), "下载失败！", Toast.LENGTH_LONG).show();
                        DownLoadService.this.notification.contentView.setTextViewText(R.id.tvName_Noti, DownLoadService.this.appName + "下载失败");
                        DownLoadService.this.notification.flags = Notification.FLAG_AUTO_CANCEL;
                        DownLoadService.this.notificationManager.notify(1000, DownLoadService.this.notification);
                        DownLoadService.this.stopSelf();
                        return;
                    // arg1 carries the bytes copied so far, so the bar's position and the progress
                    // text both come from the same number.
                    case 1001:
                        DownLoadService.this.notification.contentView.setTextViewText(R.id.tvProgress_Noti, DownLoadService.this.formatFileSize(msg.arg1));
                        DownLoadService.this.progressText = DownLoadService.this.formatFileSize(msg.arg1);
                        DownLoadService.this.notification.contentView.setProgressBar(R.id.progressBar1, DownLoadService.totalLength, msg.arg1, false);
                        DownLoadService.this.notificationManager.notify(1000, DownLoadService.this.notification);
                        return;
                    case 1002:
                        DownLoadService.this.notification.contentView.setTextViewText(R.id.tvName_Noti, "未找到下载资源");
                        DownLoadService.this.notification.flags = Notification.FLAG_AUTO_CANCEL;
                        DownLoadService.this.notification.contentView.setProgressBar(R.id.progressBar1, 0, 0, false);
                        DownLoadService.this.notificationManager.notify(1000, DownLoadService.this.notification);
                        DownLoadService.this.stopSelf();
                        return;
                    case 1003:
                        DownLoadService.this.notification.contentView.setTextViewText(R.id.tvName_Noti, "网络不稳定，Sunbridge下载失败");
                        DownLoadService.this.notification.contentView.setViewVisibility(R.layout.layout_noti, View.GONE);
                        DownLoadService.this.notification.flags = Notification.FLAG_AUTO_CANCEL;
                        DownLoadService.this.notificationManager.notify(1000, DownLoadService.this.notification);
                        DownLoadService.this.stopSelf();
                        return;
                    default:
                        return;
                }
            }
        };
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1004) {
                    DownLoadService.this.installApk();
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        this.url = intent.getStringExtra("url");
        if (this.url.endsWith(".patch")) {
            this.md5 = intent.getStringExtra("MD5");
        }
        this.appVersion = intent.getStringExtra("appVersion");
        this.version = intent.getStringExtra("version");
        new Thread() {
            @Override
            public void run() {
                DownLoadService.this.downloadUrl = DownLoadService.this.prepareTarget(DownLoadService.this.downloadAddress);
                try {
                    if (DownLoadService.this.apkFile != null) {
                        DownLoadService.this.appName = DownLoadService.this.apkFile.getName();
                    }
                    DownLoadService.totalLength = (int) DownLoadService.fetchContentLength(DownLoadService.this.downloadUrl);
                    if (DownLoadService.totalLength > 0) {
                        InputStream is = DownLoadService.openDownloadStream(DownLoadService.this.downloadUrl);
                        DownLoadService.getUiHandler().sendEmptyMessage(0);
                        DownLoadService.saveStreamToFile(is, DownLoadService.this.apkFile, DownLoadService.getUiHandler());
                    } else if (DownLoadService.totalLength == 0) {
                        DownLoadService.getUiHandler().sendEmptyMessage(1002);
                    } else {
                        DownLoadService.getUiHandler().sendEmptyMessage(4);
                    }
                } catch (ConnectTimeoutException e) {
                    DownLoadService.getUiHandler().sendEmptyMessage(4);
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    DownLoadService.getUiHandler().sendEmptyMessage(4);
                    e.printStackTrace();
                } catch (SocketException e) {
                    DownLoadService.getUiHandler().sendEmptyMessage(1003);
                    e.printStackTrace();
                } catch (IOException e) {
                    DownLoadService.getUiHandler().sendEmptyMessage(4);
                    e.printStackTrace();
                }
            }
        }.start();
        // The inherited result lets the system restart the service with a null intent, which the
        // check at the top handles.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every request built here carries the same fixed User-Agent header.
     */
    public static HttpGet buildGet(String url) {
        HttpGet request = new HttpGet(url);
        request.setHeader("User-Agent", "Northwind_App");
        return request;
    }

    /**
     * A new client is created for each call, with a 30 s connect timeout and a 60 s read timeout;
     * these surface as ConnectTimeoutException and SocketTimeoutException.
     */
    public static HttpResponse executeGet(HttpGet request) throws ClientProtocolException, IOException {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        return new DefaultHttpClient(params).execute(request);
    }

    /**
     * Returns the "downloadAdd" entry from the "dowloadApk" preferences, or the literal string
     * "null" when it is absent; the parameter is not read. It also picks the target by URL suffix:
     * the versioned ".patch" file in external storage, otherwise the fixed APK name there.
     */
    public final String prepareTarget(String downloadAddress) {
        String downloadAdd = null;
        try {
            downloadAdd = getSharedPreferences("dowloadApk", Context.MODE_PRIVATE).getString("downloadAdd", "null");
            if (this.url.endsWith(".patch")) {
                this.apkFile = new File(Environment.getExternalStorageDirectory() + "/" + this.appVersion + "_to_" + this.version + ".patch");
            } else {
                this.apkFile = new File(Environment.getExternalStorageDirectory() + "/Sunbridge.apk");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("抛异常");
            new HashMap<>();
            e.printStackTrace();
        }
        return downloadAdd;
    }

    /**
     * FileProvider turns the APK path into a content URI under the "<package>.fileprovider"
     * authority, which must match a provider declared for the app. FLAG_ACTIVITY_NEW_TASK is
     * needed because a Service is not an Activity context. The backup and the patch are deleted
     * before the installer opens, and the service then stops.
     */
    public final void installApk() {
        File apkFile = new File(Environment.getExternalStorageDirectory() + "/Sunbridge.apk");
        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        File oldApkFile = new File(this.storageDir + "/SunbridgeOld.apk");
        File patchFile = new File(this.storageDir + "/" + this.appVersion + "_to_" + this.version + ".patch");
        deleteRecursive(oldApkFile);
        deleteRecursive(patchFile);
        startActivity(intent);
        stopSelf();
    }

    /**
     * Copies the installed APK, taken from getPackageResourcePath, to the backup path in 100 KB
     * chunks; mergePatch reads this copy as its old input. Errors are only printed, so the merge
     * then runs on whatever backup file already exists.
     */
    public final void backupCurrentApk() {
        try {
            String apkPath = getPackageResourcePath();
            File currentApk = new File(apkPath);
            File backupFile = new File(this.storageDir + "/SunbridgeOld.apk");
            InputStream input = new FileInputStream(currentApk);
            OutputStream output = new FileOutputStream(backupFile);
            byte[] buffer = new byte[102400];
            while (true) {
                int len = input.read(buffer);
                if (len == -1) {
                    input.close();
                    output.close();
                    return;
                }
                output.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the backup and the versioned patch, writes the merged APK to the install path and
     * passes md5 through to PatchUtil. On any exception the output file is deleted, so the
     * existence check in case 2 skips installation, and 4 is posted.
     */
    public final void mergePatch(String md5) {
        String oldApk = this.storageDir + "/SunbridgeOld.apk";
        String patch = this.storageDir + "/" + this.appVersion + "_to_" + this.version + ".patch";
        String newApk = this.storageDir + "/Sunbridge.apk";
        try {
            PatchUtil.applyPatch(oldApk, patch, newApk, md5);
        } catch (Exception e) {
            e.printStackTrace();
            new File(newApk).delete();
            uiHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Deletes depth first, so a directory is already empty when its own delete runs. A plain file
     * gets a second delete at the end, which has no effect once the file is gone.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Formats the byte count as readable text for the notification using the service's Context.
     */
    public final String formatFileSize(long size) {
        return Formatter.formatFileSize(this, size);
    }

    /**
     * These static accessors expose instance and static state to the anonymous handler and thread
     * classes; each setter returns the value it stored.
     */
    public static String setDownloadUrl(DownLoadService service, String value) {
        service.downloadUrl = value;
        return value;
    }

    public static String getDownloadUrl(DownLoadService service) {
        return service.downloadUrl;
    }

    public static String setAppName(DownLoadService service, String value) {
        service.appName = value;
        return value;
    }

    public static String getAppName(DownLoadService service) {
        return service.appName;
    }

    public static String setTotalSizeText(DownLoadService service, String value) {
        service.totalSizeText = value;
        return value;
    }

    public static String formatSize(DownLoadService service, long size) {
        return service.formatFileSize(size);
    }

    /**
     * Reads and writes the shared static length that the worker thread, copyWithProgress and the
     * handlers all use.
     */
    public static int getTotalLength() {
        return totalLength;
    }

    public static int setTotalLength(int value) {
        totalLength = value;
        return value;
    }

    public static String getDownloadAddress(DownLoadService service) {
        return service.downloadAddress;
    }

    public static String prepareTarget(DownLoadService service, String address) {
        return service.prepareTarget(address);
    }

    public static File getApkFile(DownLoadService service) {
        return service.apkFile;
    }

    public static Handler getUiHandler() {
        return uiHandler;
    }

    public static Notification getNotification(DownLoadService service) {
        return service.notification;
    }

    public static NotificationManager getNotificationManager(DownLoadService service) {
        return service.notificationManager;
    }

    public static String setProgressText(DownLoadService service, String value) {
        service.progressText = value;
        return value;
    }

    public static String getUrl(DownLoadService service) {
        return service.url;
    }

    public static void backupOldApk(DownLoadService service) {
        service.backupCurrentApk();
    }

    public static String getMd5(DownLoadService service) {
        return service.md5;
    }

    /**
     * Runs the merge on the caller's thread, with the same delete-and-post-4 behaviour on failure
     * as the instance method.
     */
    public static void applyPatch(DownLoadService service, String md5) {
        service.mergePatch(md5);
    }

    public static Handler getFinishHandler() {
        return finishHandler;
    }

    public static void installApk(DownLoadService service) {
        service.installApk();
    }
}
