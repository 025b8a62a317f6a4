/*
 * Downloads an app update, either a full APK or a ".patch" delta, to external storage as a started
 * Service, and reports progress in a notification and through EventBus. onStartCommand reads the
 * URL, version strings and MD5 from the intent, picks the target file, and hands the URL to an
 * asynchronous OkHttp call whose callback streams the body to disk. All status flows as integer
 * message codes into the static downloadHandler, which onCreate builds on the main thread, so
 * onCreate must run before any download starts. The handler updates one shared notification, posts
 * a ReloginEvent, and on success either installs at once or, for a patch, backs up the installed
 * APK, merges the patch on a worker thread and signals installHandler. The static fileLength
 * carries the expected size from the HTTP response to the copy loop and the progress bar.
 */
package com.sylarix.cs.login;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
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
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

import unnamed.EventBus;
import unnamed.PatchUtil;
import unnamed.ReloginEvent;
import unnamed.LogUtil2;

/**
 * 下载新的apk包的服务
 */
public class DownLoadService extends Service {

    /**
     * File the download is written to. readDownloadAddress sets it to either
     * "<appVersion>_to_<version>.patch" or "easyrecord.apk" under external storage, and it stays
     * null until then.
     */
    public File downloadFile = null;
    /**
     * Expected byte count taken from the response's Content-Length and narrowed to int. It is
     * static, so the callback thread, the copy loop and the handler all share it, and each new
     * download overwrites it.
     */
    public static int fileLength;
    public NotificationManager notificationManager;
    /**
     * One notification object is changed in place and posted again under id 1000, so every status
     * replaces the same entry.
     */
    public Notification notification;
    public String fileName;
    public String updateUrl;
    public String downloadAddress; // 缓存中保存的下载地址
    public String progressText;
    public String totalSizeText;
    /**
     * Expected MD5 passed on to the patch merge; it is "" when the intent has no "MD5" extra.
     */
    public String md5 = "";
    /**
     * Both handlers are created in onCreate and stay null until the service exists. Background
     * threads post to them so that notification and toast work runs on the main thread.
     */
    public static Handler downloadHandler;
    public static Handler installHandler;
    /**
     * appVersion and version build the patch name. For example, appVersion "3.1" and version "3.2"
     * give "3.1_to_3.2.patch".
     */
    public String appVersion = "";
    public String version = "";
    public String url = "";
    /**
     * Root of external storage, fixed when the instance is built; every update file sits directly
     * under it.
     */
    public String storageDir = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    /**
     * Copies input to output in 1 KB chunks, then judges the result by comparing the byte total
     * with fileLength. If they are equal it sends a final 1001 and then 2; a mismatch sends 4; a
     * fileLength of zero or less sends 1002. All four streams are closed afterwards, but only when
     * no exception escapes first. It returns silently if either stream is null.
     */
    public static void copyStream(InputStream input, OutputStream output, Handler handler)throws IOException {
        if (input == null || output == null) return;
        BufferedInputStream in=new BufferedInputStream(input);
        BufferedOutputStream out=new BufferedOutputStream(output);
        byte[] buffer=new byte[1024];//1KB
        int len=0;
        int sumLen = 0; //累加每次循环读取的长度
        long startTime = System.currentTimeMillis();
        long endTime = startTime;
        while((len=in.read(buffer))!=-1){
        	String text = "len-->" + len;
        	// Flushing every chunk keeps the file on disk in step with the count that the progress
        	// messages report.
        	out.write(buffer,0,len);
        	out.flush();
        	sumLen += len;
        	endTime = System.currentTimeMillis();
        	//更新文件的下载进度
        	if(endTime - startTime >= 4000){ //更新显示频率
	            // Progress is limited to one 1001 message every 4 seconds, and arg1 carries the
	            // running total of bytes, not the size of the last chunk.
	            startTime = System.currentTimeMillis();
	            Message message = Message.obtain();
	            message.what = 1001;
	            message.arg1 = sumLen;
	            handler.sendMessage(message);
        	}
        }
		if (fileLength > 0) {
			// Example: with fileLength 2,500,000, a stream that ends after 2,400,000 bytes takes
			// the else branch and reports failure 4 rather than completion.
			if (sumLen == fileLength) {
				//更新进度条
				Message message = Message.obtain();
				message.what = 1001;
				message.arg1 = fileLength ;
				handler.sendMessage(message);

				// This is sent after the final 1001 on the same handler queue, so the bar reaches
				// its maximum before the completion case runs.
				handler.sendEmptyMessage(2);
			} else {
				//下载过程出现中断
				handler.sendEmptyMessage(4);
			}
		} else {
			//没有找到下载资源
			handler.sendEmptyMessage(1002);
		}
        out.close();
        output.close();
        in.close();
        input.close();
    }

    /**
     * Creates any missing parent directories, opens the file for writing (which truncates older
     * content) and delegates to copyStream. An IOException from the copy becomes message 4 instead
     * of propagating. A null input or file returns with no message at all.
     */
    public static void writeStreamToFile(InputStream input, File file, Handler handler)throws IOException{
        if (input == null || file == null) {
            return;
        }

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            copyStream(input, output, handler);

        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(4);
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static int getFileLength() {
        return fileLength;
    }

    /**
     * Stores the length and returns the same value.
     */
    public static int setFileLength(int len) {
        fileLength = len;
        return fileLength;
    }
    public static Handler getDownloadHandler() {
        return downloadHandler;
    }

    /**
     * Static bridge so the anonymous handler can format sizes through the service instance.
     */
    public static String formatSize(DownLoadService downLoadService, long size) {
        return downLoadService.formatFileSize(size);
    }

    /**
     * Builds the notification and both handlers. The Handlers are created without a Looper
     * argument, so they bind to the thread that runs onCreate, the main thread. Messages sent from
     * the OkHttp and merge threads are therefore handled there.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        getSharedPreferences("download", Context.MODE_PRIVATE);
        //设置通知栏
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(android.R.drawable.ic_menu_upload, "下载提示", System.currentTimeMillis());

        // FLAG_NO_CLEAR stops the user from swiping the notification away during the download; the
        // end states switch it to FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // The custom layout supplies the name, progress and length text views and the progress bar
        // that the cases below update.
        notification.contentView = new RemoteViews(getPackageName(),R.layout.layout_noti);//自定义的布局文件

        // Codes handled: 0 start, 1 file already exists, 2 completed, 1001 progress with arg1 as
        // bytes so far, 1002 no resource, 1003 unstable network, 4 failure. Every message, even
        // one with an unknown code, ends in a ReloginEvent post, and a code with no case leaves
        // the event's status unset.
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtil2.log("handleMessage: ---" + msg.what);
                // A new event is made for each message. The statuses set here are 1 in progress, 0
                // not found or aborted, 2 failed and 4 done.
                ReloginEvent reloginEvent = new ReloginEvent();
                switch (msg.what) {
                    case 0:
                        //开始下载
                        reloginEvent.setStatus(1);
                        Toast.makeText(DownLoadService.this.getApplicationContext(), "开始下载更新...", Toast.LENGTH_LONG).show();
                        //显示任务栏信息
                        notification.contentView.setTextViewText(R.id.tvName_Noti, getFileName(DownLoadService.this));
                        notification.contentView.setTextViewText(R.id.tvProgress_Noti, formatSize(DownLoadService.this, 0));
                        // fileLength was stored before code 0 was sent, so the total size is
                        // already known here.
                        notification.contentView.setTextViewText(R.id.tvFileLength_Noti, formatSize(DownLoadService.this, fileLength));
                        DownLoadService.setTotalSizeText(DownLoadService.this, formatSize(DownLoadService.this, fileLength));
                        // The bar's maximum is fileLength and its position starts at 0; later 1001
                        // messages move it to arg1.
                        notification.contentView.setProgressBar(R.id.progressBar1,fileLength,0,false);
                        notificationManager.notify(1000, notification);
                        break;
                    case 1:
                        //更新文件已存在
                        Toast.makeText(DownLoadService.this.getApplicationContext(), "下载的更新文件已存在！", Toast.LENGTH_LONG).show();
                        reloginEvent.setStatus(0);
                        break;
                    case 2:
                        //下载完成后，替换安装包
                        if(getUrl(DownLoadService.this).endsWith(".patch")){
                            notification.contentView.setTextViewText(R.id.tvName_Noti, getFileName(DownLoadService.this) + "下载成功,合成中...");
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notificationManager.notify(1000, notification);
                            //启动合成补丁的线程
                            new Thread(){
                                @Override
                                public void run() {
                                    backupOldApk(DownLoadService.this);
                                    DownLoadService.runMergePatch(DownLoadService.this, getMd5(DownLoadService.this));
                                    // The merged easyrecord.apk is the install target, and
                                    // installHandler brings the install back to the main thread.
                                    // If the merge throws, mergePatch deletes that file, so no
                                    // install is requested.
                                    if (new File(storageDir + "/easyrecord.apk").exists()) {
                                        DownLoadService.getInstallHandler().sendEmptyMessage(1004);
                                    }
                                }
                            }.start();
                        }else{
                            notification.contentView.setTextViewText(R.id.tvName_Noti, getFileName(DownLoadService.this) + "下载成功");
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notificationManager.notify(1000, notification);
                            //安装apk
                            DownLoadService.startInstall(DownLoadService.this);
                        }
                        // Status 4 is posted as soon as the download finishes, before any patch
                        // merge has completed.
                        reloginEvent.setStatus(4);
                        break;
                    case 1001:
                        //刷新界面
                        reloginEvent.setStatus(1);
                        notification.contentView.setTextViewText(R.id.tvProgress_Noti,formatSize(DownLoadService.this, msg.arg1));
                        DownLoadService.setProgressText(DownLoadService.this, formatSize(DownLoadService.this, msg.arg1));
                        notification.contentView.setProgressBar(R.id.progressBar1,fileLength,msg.arg1,false); //显示进度的进度条
                        notificationManager.notify(1000, notification);
                        break;
                    case 1002:
                        //没有找到下载的执行文件
                        reloginEvent.setStatus(0);
                        notification.contentView.setTextViewText(R.id.tvName_Noti, "未找到下载资源");
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.contentView.setProgressBar(R.id.progressBar1,0,0,false);
                        notificationManager.notify(1000, notification);
                        // The 1002, 1003 and 4 cases each stop the service after updating the
                        // notification.
                        DownLoadService.this.stopSelf();
                        break;
                    case 1003:
                        //网络不稳定，下载失败
                        reloginEvent.setStatus(0);
                        notification.contentView.setTextViewText(R.id.tvName_Noti, "网络不稳定，easyrecord下载失败");
                        notification.contentView.setViewVisibility(R.layout.layout_noti,View.GONE);
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(1000, notification);
                        DownLoadService.this.stopSelf();
                        break;
                    case 4:
                        //连接服务器失败
                        reloginEvent.setStatus(2);
                        Toast.makeText(DownLoadService.this.getApplicationContext(), "下载失败！", Toast.LENGTH_LONG).show();
                        notification.contentView.setTextViewText(R.id.tvName_Noti, getFileName(DownLoadService.this) + "下载失败");
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(1000, notification);
                        DownLoadService.this.stopSelf();
                        break;
                }
                EventBus.getDefault().post(reloginEvent);
            }

            ;
        };
        /**
         * 合成完成后的安装操作
         */
        installHandler = new Handler() {
            // Only code 1004 is handled; the merge thread sends it once easyrecord.apk exists.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1004:
                        //合成apk成功,安装apk
                        startInstall(DownLoadService.this);
                        break;
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system restarts the service it delivers a null intent. With no URL to fetch,
        // the service stops itself and asks not to be restarted again.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        url = intent.getStringExtra("url");
        String logText = "onStartCommand: ----" + url;
        appVersion = intent.getStringExtra("appVersion");
        version = intent.getStringExtra("version");
        md5 = intent.getStringExtra("MD5") == null ? "" : intent.getStringExtra("MD5");
        new Thread() {
            @Override
            public void run() {
                // This must run before getDownloadFile, because readDownloadAddress is what
                // assigns downloadFile from the url field. The saved address only goes into
                // downloadAddress.
                setDownloadAddress(DownLoadService.this,loadDownloadAddress(DownLoadService.this, getUpdateUrl(DownLoadService.this))); //读取缓存中的下载地址
                // fetchToFile queues the request and returns, so failures during the transfer
                // reach downloadHandler through the OkHttp callback. These catch blocks only see
                // IOExceptions thrown before the call is queued. The subclasses must be caught
                // before IOException for the code to compile. SocketException maps to 1003 and the
                // others to 4.
                try {
                    if (getDownloadFile(DownLoadService.this) != null) {
                        setFileName(DownLoadService.this, getDownloadFile(DownLoadService.this).getName());  //配置下载信息

                    }
                    //开始下载
                    DownLoadService.startDownload(DownLoadService.this, DownLoadService.getDownloadFile(DownLoadService.this), getUrl(DownLoadService.this));
                } catch (ConnectTimeoutException e) {
                    //连接服务器失败
                    getDownloadHandler().sendEmptyMessage(4);
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    //连接服务器超时
                    getDownloadHandler().sendEmptyMessage(4);
                    e.printStackTrace();
                } catch (SocketException e) {
                    //网络不稳定，下载失败
                    getDownloadHandler().sendEmptyMessage(1003);
                    e.printStackTrace();
                } catch (IOException e) {
                    //下载失败
                    getDownloadHandler().sendEmptyMessage(4);
                    e.printStackTrace();
                }
            }
            ;
        }.start();
        // Returns Service's default start mode, which lets the system restart the service; such a
        // restart arrives with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 从网络地址下载文件到文件地址
     * @param file
     * @param url
     * @throws IOException
     */
    public final void downloadToFile(File file, String url) throws IOException{
        fetchToFile(file,url);
    }

    /**
     * Builds a new OkHttpClient on each call, with 30-second connect and read timeouts, and queues
     * a GET. The method returns at once, and the callback runs on an OkHttp worker thread.
     * onFailure maps to 4. A 200 with a positive Content-Length stores the length, sends 0 and
     * streams the body. A 200 whose length is 0 or unknown (-1) sends 1002, and any other status
     * code sends 4.
     */
    public static void fetchToFile(final File file, String url) throws IOException {
        String logText = "getHttpResponse: ----" + url;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)

                .readTimeout(30, TimeUnit.SECONDS)

                .build();

        Request request = new Request.Builder()
                .addHeader("User-Agent", "NGLife_App")
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getDownloadHandler().sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    if (response.body().contentLength() > 0) {
                        // Stored before message 0 is sent so that the handler's start case reads
                        // the right total; the long length is cast to int here.
                        DownLoadService.setFileLength((int) response.body().contentLength());
                        InputStream is = response.body().byteStream();
                        getDownloadHandler().sendEmptyMessage(0); //开始下载版本
                        // The whole copy runs on this callback thread, and copyStream sends the
                        // outcome: 1001, 2, 4 or 1002.
                        writeStreamToFile(is,file,getDownloadHandler());
                    }else{
                        //没有下载到资源文件
                        getDownloadHandler().sendEmptyMessage(1002);
                    }
                }else{
                    //连接服务器失败
                    getDownloadHandler().sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * 安装apk程序
     */
    public final void installApk() {
        LogUtil2.log("DownLoadService", "installApk: ---");
        File oldFile = new File(storageDir+"/easyrecordOld.apk");
        File patchFile = new File(storageDir + "/" + appVersion + "_to_" + version + ".patch");
        this.deleteRecursively(oldFile);
        this.deleteRecursively(patchFile);
        String fullApk = Environment.getExternalStorageDirectory() + "/easyrecord.apk";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri= FileProvider.getUriForFile(this, getPackageName()+".fileprovider",new File(fullApk));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {//7.0以下
            uri = Uri.fromFile(new File(fullApk));
        }
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(i);
        DownLoadService.this.stopSelf();
    }

    /**
     * 读取缓存中的下载地址，并确定下载文件的保存位置
     *
     * @param url 更新地址
     * @return 缓存中的下载地址
     */
    public final String readDownloadAddress(String url) {
        // Reads the saved address from the "dowloadApk" preferences under the key "downloadAdd",
        // falling back to the literal text "null" when the key is absent. The url parameter is not
        // read; the target file is chosen from the url field instead. If anything throws,
        // downloadFile keeps its previous value and the returned address may be null.
        String savedAddress = null;
        try {
            SharedPreferences preferences = this.getSharedPreferences("dowloadApk",MODE_PRIVATE);
            savedAddress = preferences.getString("downloadAdd", "null");
            if(this.url.endsWith(".patch")){
                downloadFile = new File(Environment.getExternalStorageDirectory() + File.separator + appVersion + "_to_" + version + ".patch");
            }else{
                downloadFile = new File(Environment.getExternalStorageDirectory() + File.separator + "easyrecord.apk");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("抛异常");
            new HashMap<String, String>();
            e.printStackTrace();
        }
        return savedAddress;
    }

    /**
     * 合成增量包
     * @param md5 安装包的MD5码
     */
    public final void mergePatch(final String md5) {
        //合成新版本的安装文件
        String fullApk = storageDir+"/easyrecordOld.apk";//存在于sdcard，已安装程序的拷贝
        // The inputs are the copy of the installed APK and the downloaded patch, whose name comes
        // from appVersion and version. The output is easyrecord.apk, and md5 is passed to
        // PatchUtil.
        String deltaApk = storageDir + "/" + appVersion + "_to_" + version + ".patch";//增量包
        try {
            PatchUtil.applyPatch(fullApk, deltaApk,storageDir + "/easyrecord.apk",md5);
            System.out.println("md5++++++++"+md5);
        } catch (Exception e) {
            e.printStackTrace();
            deleteRecursively(new File(storageDir + "/easyrecord.apk"));
            getDownloadHandler().sendEmptyMessage(4);
        }
    }

    /**
     * 将已安装的app程序安装包拷贝至storage卡中，用于合成新的安装包
     */
    public final void copyInstalledApk() {
        // getPackageResourcePath gives the path of the installed APK, which is copied in 100 KB
        // chunks to easyrecordOld.apk under external storage. Errors are only printed, so the
        // merge that follows runs even if the copy failed or is incomplete.
        LogUtil2.log("DownLoadService","copyFile2: ----");
        InputStream fis = null;
        OutputStream fos = null;
        try {
            String packagePath = getPackageResourcePath();// 获得安装包的路径
            File file = new File(packagePath);// 将当前安装包安装路径创建成文件
            File oldfile=new File(storageDir+"/easyrecordOld.apk");
            fis = new FileInputStream(file);// 创建输入流对象
            fos = new FileOutputStream(oldfile);// 创建输出流对象
            int i = -1;
            byte[] bytes = new byte[1024 * 100];
            while ((i = fis.read(bytes)) != -1) {// 循环将输入流中的内容读取到缓冲区当中
                fos.write(bytes, 0, i);// 将缓冲区中的内容输出到指定文件夹中
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {

                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 递归删除文件或目录
     * @param file
     */
    public void deleteRecursively(File file) {
        // A missing path does nothing. A directory is emptied depth-first before it is deleted
        // itself, because File.delete fails on a non-empty directory. For a plain file, the final
        // delete finds nothing left to remove.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * 格式化文件大小
     * @param size
     * @return
     */
    public final String formatFileSize(long size) {
        // Formatter chooses the units and the number format from the device's settings, so the
        // text can differ between devices.
        return Formatter.formatFileSize(this, size);
    }

    /**
     * Static bridges like this one let the anonymous Handler and Thread classes reach instance
     * fields and methods by passing the service instance.
     */
    public static File getDownloadFile(DownLoadService downLoadService) {
        return  downLoadService.downloadFile;
    }


    public static NotificationManager getNotificationManager(DownLoadService downLoadService) {
        return downLoadService.notificationManager;
    }

    public static Notification getNotification(DownLoadService downLoadService) {
        return downLoadService.notification;
    }

    public static String getMd5(DownLoadService downLoadService) {
        return downLoadService.md5;
    }

    public static Handler getInstallHandler() {
        return installHandler;
    }

    public static String getUpdateUrl(DownLoadService downLoadService) {
        return downLoadService.updateUrl;
    }

    /**
     * Stores the address and returns the same value.
     */
    public static String setDownloadAddress(DownLoadService downLoadService, String downloadAddress) {
        downLoadService.downloadAddress = downloadAddress;
        return downloadAddress;
    }

    public static String loadDownloadAddress(DownLoadService downLoadService, String updateUrl) {
        return downLoadService.readDownloadAddress(updateUrl);
    }

    public static String getFileName(DownLoadService downLoadService) {
        return downLoadService.fileName;
    }

    public static String setFileName(DownLoadService downLoadService, String fileName) {
        downLoadService.fileName = fileName;
        return fileName;
    }

    public static String getUrl(DownLoadService downLoadService) {
        return downLoadService.url;
    }

    /**
     * Returns as soon as the request is queued; the outcome arrives later as handler messages.
     */
    public static void startDownload(DownLoadService downLoadService, File file, String url) throws IOException {
        downLoadService.downloadToFile(file, url);
    }

    public static String setTotalSizeText(DownLoadService downLoadService, String totalSizeText) {
        downLoadService.totalSizeText = totalSizeText;
        return totalSizeText;
    }

    public static String setProgressText(DownLoadService downLoadService, String progressText) {
        downLoadService.progressText = progressText;
        return progressText;
    }

    /**
     * Runs on the merge thread and must finish before runMergePatch reads the copy.
     */
    public static void backupOldApk(DownLoadService downLoadService) {
        downLoadService.copyInstalledApk();
    }

    public static void runMergePatch(DownLoadService downLoadService, String md5) {
        downLoadService.mergePatch(md5);
    }

    /**
     * Called on the main thread, directly from the completion case for a full APK, or through
     * installHandler after a patch merge.
     */
    public static void startInstall(DownLoadService downLoadService) {
        downLoadService.installApk();
    }
}
