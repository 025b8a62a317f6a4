/*
 * Wraps LogUtil in static logging methods and sends log content to a remote log server. The static
 * initializer turns on file writing when the class loads, so every later call also writes to the
 * log file. sendInfoToServer logs the message locally and then posts it as a JSON body with no
 * callback. sendFileToServer scans the log directory and uploads each file except today's,
 * deleting a file once the server answers with status 200.
 */
package com.drarara.cmskit.log;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.drarara.cmskit.bean.RequestBean;
import com.drarara.cmskit.http.HttpListener;
import com.drarara.cmskit.http.HttpTool;
import com.drarara.cmskit.http.LogInfo;
import com.drarara.cmskit.type.APIType;
import com.drarara.cmskit.util.DateUtil;
import com.drarara.cmskit.util.FileUtils;
import com.drarara.cmskit.util.LogUtil;

import java.io.File;
import java.util.Date;

public class LogTool {
    public static final String logBaseUrl="https://log.example:8888/logserver/";
    /**
     * Set once when the class loads; parseLogFile compares file names in this directory with the
     * DateUtil.date2Str string for today.
     */
    public static String log_path_sdcard_dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sdkdata/log/";
    static {
        // Runs once, before any logging method, so file writing is enabled for all output.
        LogUtil.init();
        LogUtil.isWriteToFile=true;
    }
    public static void info(String msg){
        LogUtil.i(msg);
    }
    public static void info(String msg, Throwable t){
        LogUtil.i(msg,t);
    }
    public static void debug(String msg){
        LogUtil.d(msg);
    }
    public static void debug(String msg,Throwable t){
        LogUtil.d(msg,t);
    }
    public static void warn(String msg){
        LogUtil.w(msg);
    }
    public static void warn(String msg,Throwable t){
        LogUtil.w(msg,t);
    }
    public static void warn(Throwable t){
        LogUtil.w(t);
    }
    public static void error(String msg){
        LogUtil.e(msg);
    }
    public static void error(String msg,Throwable t){
        LogUtil.e(msg,t);
    }
    public static void sendInfoToServer(String msg){
        // Data and throwable are both null, so only the message is put into the LogInfo body.
        sendInfoToServer(null,msg,null);
    }

    public static void sendInfoToServer(Object data, String msg, Throwable t) {
        // The message is also logged locally at error level before it is uploaded.
        error(msg);
        RequestBean requestBean = new RequestBean();
        requestBean.setUrl(uploadLog());
        requestBean.setRequestMethod(RequestMethod.POST);
        requestBean.setWhat(APIType.LOG_INFO.getCode());
        requestBean.setJsonBody(LogInfo.logInfo(data,msg,t));
        // No callback is set, so the result of the upload is ignored.
        requestBean.setCallBack(null);
        HttpTool.request(requestBean);
    }
    public static void sendFileToServer(final Object data){
        try{
            // Any exception while scanning or sending is caught and logged here, so it never
            // reaches the caller.
            parseLogFile(data);
        }catch(Exception e){
            e.printStackTrace();
            LogTool.error(e.toString());
        }
    }
    public static void parseLogFile(Object data) {
        File[] files = new File(log_path_sdcard_dir).listFiles();
        // listFiles returns null when the directory is missing or not a directory; then nothing is
        // uploaded.
        if(files == null){
            return;
        }
        for(File f : files){
            if(f.isFile()){
                String fileName = f.getName();
                String today = DateUtil.date2Str(new Date());
                // Today's file is skipped, so only files from earlier days are sent.
                if(!today.equals(fileName)){
                    sendFile(f.getAbsolutePath(),data);
                }
            }
        }
    }

    public static void sendFile(final String path, final Object data) {
        RequestBean requestBean = new RequestBean();
        requestBean.setUrl(uploadLog());
        requestBean.setRequestMethod(RequestMethod.POST);
        requestBean.setWhat(APIType.LOG_INFO.getCode());
        requestBean.setFileKey("file");
        requestBean.setFilePath(path);
        // The caller's data is sent as JSON together with the file part under the key "file".
        requestBean.setJsonBody(JSON.toJSONString(data));
        requestBean.setCallBack(new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                // The file is deleted only on status 200; after a failure it stays and is sent
                // again on the next scan.
                if(response.responseCode() ==200){
                    FileUtils.deleteFile(path);
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {

            }
        });
        HttpTool.request(requestBean);
    }
    public static String uploadLog(){
        return logBaseUrl+"app/tax_master/log/";
    }
}
