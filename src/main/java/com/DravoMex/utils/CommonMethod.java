/*
 * Static helpers for the app: string checks, unit and size text, version comparison, time-zone
 * strings, date and progress math, file and bitmap saving, Wi-Fi, location and video metadata. The
 * only non-final shared value is defaultTimeZone, which getTimeZone returns when it cannot parse
 * its input. The time-zone methods form a chain: getLocalTimeZone builds an offset string, falling
 * back to createGmtOffsetString, and getTimeZoneInMinutesInt passes that string through
 * getTimeZone to get minutes. The download and bitmap writers run on new threads and report back
 * only through the Handler the caller passes.
 */
package com.DravoMex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

/**
 * 常用的一些公共的方法
 */
public final class CommonMethod {

    /**
     * Log tag prefix; the trailing spaces separate it from the method names that some calls append
     * to it.
     */
    public static final String TAG = "CommonMethod  ";

    /**
     * 1 kb = 1024 字节
     */
    public static final long SIZE_KB = 1024;
    /**
     *  1 mb = 1024 * 1024 字节
     */
    public static final long SIZE_MB = 1048576;
    /**
     * 1 GB = 1024 * 1024 * 1024 字节
     */
    public static final long SIZE_GB = 1073741824;

    /// 保存文件相关操作
    public static final int FILE_SAVE_FINISHED = 30000;    //文件保存完成
    /**
     * Together with FILE_SAVE_FINISHED, this is the message code saveBitmapToPath sends as an
     * empty message once its worker thread finishes or fails.
     */
    public static final int FILE_SAVE_ERROR = 30001;       //文件保存错误

    
    /**
     * 验证字符串是否为空
     * @param str
     * @return
     */
    public static boolean isStrNotNull(String str){
        // Only null and "" count as empty, so a string of spaces such as " " returns true.
        if(str != null && !"".equals(str)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * KB/s 转化成 Mbps
     * @param kbps
     * @return
     */
    public static float KBps2Mbps(int kbps){
        // Multiplying by 8 turns bytes into bits, and dividing by 1000 rather than 1024 gives
        // decimal megabits: 125 KB/s becomes 1000 / 1000 = 1.0 Mbps.
        float bps8 = kbps * 8.0f;
        return bps8/1000.f;
    }

    public static String KBps2MbpsStr(int kbps){

        String result = String.valueOf(KBps2Mbps(kbps));
        // Cutting one character past the dot truncates to one decimal instead of rounding: 157
        // KB/s gives 1.256, which becomes "1.2".
        result = result.substring(0, result.indexOf(".") + 2);

        return result;
    }

    /**
     * 删除文件或文件夹（包括其下所有文件）
     * @param path
     * @return
     */
    public static boolean deleteFiles(String path){
        Log.d(TAG + ":deleteFolde(String path)" ," file: path=" + path);
        // Null or empty paths and missing files return false; any existing file or directory
        // returns true, even if some deletes fail, because the delete() results are not checked.
        if (path == null || path.equals("")) {
            Log.d(TAG + ":deleteFolde(String path)" ," file: path=" + path);
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            Log.d(TAG + ":deleteFolde(String path)" ," have not file=" + file);
            return false;
        }
        if(file.isFile()){
            file.delete();
            Log.d(TAG + ":deleteFolde(String path)" ,"delete: file=" + file.getName());
            return true;
        }
        // 取得目录下的文件列表
        File[] files = file.listFiles();
        // Depth-first: files are deleted here, subdirectories are emptied by the recursive call,
        // and the directory itself is deleted only after its contents, since File.delete cannot
        // remove a non-empty directory.
        for (int i = 0; i <files.length; i++) {
            // 检查是不是文件
            if(files[i].isFile()){
                Log.d(TAG + ":deleteFolde(String path)" ,"name: files[" + i + "]" + files[i].getName());
                boolean deleted = files[i].delete();
                Log.d(TAG + ":deleteFolde(String path)" ,"dele=" + deleted);
            }else{
                Log.d(TAG + ":deleteFolde(String path)" ,"getPath: files[" + i + "]" + files[i].getPath());
                deleteFiles(files[i].getPath());
            }
        }

        // Runs after the loop, so the directory is empty by the time it is removed.
        file.delete();
        return  true;
    }

    /**
     * 获取比较版本的结果
     * @param versionA
     * @param versionB
     * @return  0.相等  1.a小于b  2.a大于b（任一为空时也返回2）
     */
    public static int compareVersion(String versionA, String versionB){
        int result = 0;
        try{
            if(!isStrNotNull(versionA) || !isStrNotNull(versionB)){
                return 2;
            }else{
                // Dots are regex metacharacters, so they are escaped for split; "1.2.10" becomes
                // ["1","2","10"] and is compared numerically, so "1.2" against "1.10" gives 1.
                String[] arr1 = versionA.split("\\.");
                String[] arr2 = versionB.split("\\.");
                // The segments both versions have are compared; when they agree, the version with
                // more segments is the greater. Non-numeric segments are caught and give 0.
                for (int i = 0; i < Math.min(arr1.length, arr2.length); i++) {
                    if (Integer.parseInt(arr1[i]) != Integer.parseInt(arr2[i])) {
                        if (Integer.parseInt(arr1[i]) > Integer.parseInt(arr2[i])) {
                            result = 2;
                        } else if (Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
                            result = 1;
                        }
                        break;
                    }
                }
                // Example: "1.2.0" against "1.2" agrees on both shared segments, so the longer one
                // wins and the result is 2.
                if (result == 0 && arr1.length != arr2.length) {
                    result = arr1.length > arr2.length ? 2 : 1;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "compareVersion error:" + e.getMessage());
        }
        Log.d(TAG, "compareVersion + versionA=" + versionA + ",  versionB="+versionB + ",  result=" + result);

        return  result;
    }

    public static double div(double v1,double v2,int scale){
        if(scale<0){
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Going through Double.toString builds the BigDecimal from the short decimal text, such as
        // "0.1", not from the exact binary double. A zero v2 makes divide throw
        // ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // HALF_UP rounds to scale digits: div(5, 8, 2) is 0.625, which rounds to 0.63.
        return b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    /**
     * 按指定小数位数四舍五入
     *
     * value:要计算的值
     * length:小数点后的位数
     *
     *
     */
    public static float getFloatWithLen(float value,int length){
        // Dividing by one at scale length is only the rounding step. new BigDecimal(float) takes
        // the exact binary value of the float, so getFloatWithLen(3.14159f, 2) gives 3.14.
        BigDecimal b1 = new BigDecimal(value);
        BigDecimal b2 = new BigDecimal(1);
        return b1.divide(b2,length,BigDecimal.ROUND_HALF_UP).floatValue() ;
    }

    public static String[] floatArray2StringArray(float[] array){
        int len = array.length;
        String[] str = new String[len];
        for(int i = 0;i<len;i++){
            // The int cast truncates toward zero, so 2.9 becomes "2" and -2.9 becomes "-2".
            str[i] = String.valueOf((int) (array[i]));
        }
        return str;
    }

    public static String getFileSizeStr(long size){
        String result = "";
        // The thresholds are strict, so exactly 1048576 bytes falls to the KB branch and reads
        // "1024.0 KB". 1572864 bytes gives 1.5, shown as "1.5 MB".
        if(size > SIZE_GB){
            result = String.valueOf(size/(double)SIZE_GB);
            result = result.substring(0,result.indexOf(".") + 2) + " " + "GB";
        }else if(size > SIZE_MB){
            result  = String.valueOf(size/(double)SIZE_MB);
            result = result.substring(0,result.indexOf(".") + 2)+ " " + "MB";
        }else{
            result  = String.valueOf(size/(double)SIZE_KB);
            // Sizes under 1 KB still use KB, so 512 bytes shows "0.5 KB". Like the other branches,
            // this truncates to one decimal.
            result = result.substring(0,result.indexOf(".") + 2)+ " " + "KB";
        }

        return result;
    }

    /**
     * 根据URL下载文件到本地，完成后通过Handler通知；本地已存在时直接通知
     * @param handler
     * @param what
     * @param file_url
     * @param path
     * @param fileDownloadName
     */
    public static void getFileFromURL(final Handler handler,final int what,final String file_url, final String path, final String fileDownloadName){

        final File file = new File(path, fileDownloadName);
        // If the target file already exists, success is reported at once with arg1 = 1 and its
        // Uri, and no network request is made.
        if(file.exists()) {
            handler.obtainMessage(what , 1 , -1 , Uri.fromFile(file)).sendToTarget();
        } else {
            Thread thread = new Thread() {
                @Override
                public synchronized void run() {
                    Log.d(TAG, "getFileFromURL thread run");
                    try {
                        URL url = new URL(file_url);
                        // The cast accepts only https URLs. Any other scheme throws inside the
                        // try, and in that case, as with every exception here, no message reaches
                        // the handler.
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        // 设置连接超时为10秒
                        conn.setConnectTimeout(10000);
                        // 设置请求类型为Get类型
                        conn.setRequestMethod("GET");
                        conn.connect();
                        int code = conn.getResponseCode();
                        Log.i(TAG ,"sendGetRequest url:" + code  + "   " + file_url);
                        // 判断请求Url是否成功
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            if(!file.exists()) {
                                Log.d(TAG, "file="+file.getPath());
                                file.createNewFile();
                            }
                            FileOutputStream fos = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            Log.e(TAG, "getFileFromURL thread writting");
                            inputStream.close();
                            fos.close();
                            // The message is posted from this worker thread and is handled on the
                            // handler's own looper thread.
                            handler.obtainMessage(what , 1 , -1 , Uri.fromFile(file)).sendToTarget();
                        } else {
                            handler.obtainMessage(what , 2 , -1).sendToTarget();
                        }
                        conn.disconnect();
                        Log.i(TAG, "sendGetRequest over");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "getFileFromURL exception:" + e.getMessage());
                    }

                }
            };
            thread.start();
        }

    }

    /**
     * 根据路径获取该路径下所有图片的PATH
     * @param photoPath
     * @return
     * @throws FileNotFoundException
     */
    public static  ArrayList<String> getAllPicturePath(String photoPath) throws FileNotFoundException {
        File baseFile = new File(photoPath);
        ArrayList<String> file_list = new ArrayList<String>();
        // 判断文件夹或文件是否存在
        if (baseFile.exists()) {
            // 如存在则获取路径下的所有图片
            file_list = getAllPicturePath(baseFile);
        } else {
            // 如果不存在则创建目录
            baseFile.mkdir();
            Log.e(TAG, "baseFile.mkdir()");
        }
        return file_list;
    }


    /**
     * 获取目录下所有大于100字节的文件路径（已排序），不超过100字节的文件会被删除
     */
    public static  ArrayList<String> getAllPicturePath(File file) {
        ArrayList<String> photoList = new ArrayList<String>();
        File[] flist = file.listFiles();
        for (File child : flist) {
            // Files of 100 bytes or less are not listed but deleted, so calling this method
            // changes the folder's contents.
            if (child.length() > 100) {
                photoList.add(child.getAbsolutePath());
            } else {
                try {
                    if (child.exists()) {
                        child.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The sort compares absolute paths as strings, so "img10.png" comes before "img2.png".
        Collections.sort(photoList);
        return photoList;
    }
    public static String PicPathToBase64(Bitmap bitmap) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line
            // breaks into the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        }catch(Exception e){
            // Any failure, such as a null bitmap, yields an empty string instead of an exception.
            return "";
        }
    }

    public static String PicPathToBase64(String picpath,String picname){
        try {
            // The folder and file name are joined with "/". If the file cannot be decoded,
            // decodeFile returns null, and the compress call below throws into the catch, which
            // returns "".
            Bitmap bitmap  = BitmapFactory.decodeFile(picpath+"/"+picname);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        }catch(Exception e){
            return "";
        }
    }

    /**
     * 将Bitmap按短边缩放到length后，居中截取边长为length的正方形
     * @param source
     * @param length
     * @return
     */
    public static Bitmap  centerSquareScaleBitmap2(Bitmap source, int length) {
        if(null == source || length <= 0){
            return null;
        }
        Bitmap bitmap = null;
        int src_w = source.getWidth();
        int src_h = source.getHeight();
        int dst_w = 0;
        int dst_h = 0;
        // The shorter side is scaled to length, and the multiplication is done before the integer
        // division to keep precision. A 400x300 source with length 150 gives dst_h = 150 and dst_w
        // = 150*400/300 = 200.
        if(src_w > src_h){
            dst_h = length;
            dst_w = dst_h * src_w / src_h;
        } else {
            dst_w = length;
            dst_h = dst_w * src_h / src_w;
        }
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(source, dst_w, dst_h, true);
            int resize_dst_w = src_w > src_h? length:dst_w;
            int resize_dst_h = src_w > src_h? dst_h:length;
            // 从缩放后的图片中间截取 length x length
            bitmap = Bitmap.createBitmap(scaled, (dst_w - resize_dst_w)/2,(dst_h - resize_dst_h)/2, length, length);
            // 截取范围等于整张图时 createBitmap 可能直接返回同一对象，此时不能回收
            if (scaled != bitmap && scaled != source) {
                scaled.recycle();
            }
            return bitmap;
        } catch (Exception e) {
        }
        // Reached only when scaling or cropping threw. Null input and non-positive lengths already
        // returned null above.
        return null;
    }


    /**
     * 获取真实时区的显示文字
     * @return
     */
    public static String  getLocalTimeZone(){
        // Only zone IDs that contain "GMT" and share the device's raw offset are used. The sign is
        // flipped because "Etc/GMT" style IDs name offsets with the opposite sign; "Etc/GMT-8"
        // becomes "+08:00". If no such ID matches, the string is built from the raw offset.
        String[] ids = TimeZone.getAvailableIDs( TimeZone.getDefault().getRawOffset());
        String timezone = "";
        for (String id : ids) {
            if(id.contains("GMT")){
                // The text after the first capital T is kept; for an ID ending in "GMT" it is
                // empty, so the loop still breaks and the fallback below is used.
                timezone = id.substring(id.indexOf("T")+1,id.length());
                //把"-"替换成"+"
                if(timezone.contains("-")){
                    timezone = timezone.replaceAll("-","+");
                    int timeChange = Integer.parseInt(timezone.substring(timezone.indexOf("+")+1,timezone.length()));
                    if(timeChange <= 9){
                        timezone = "+0"+timeChange+":00";
                    }else{
                        // Two-digit offsets keep their sign and gain ":00": "Etc/GMT-10" becomes
                        // "+10" and then "+10:00".
                        timezone = timezone+":00";
                    }

                }else if(timezone.contains("+")){
                    timezone = timezone.replaceAll("\\+","-");
                    int timeChange = Integer.parseInt(timezone.substring(timezone.indexOf("-")+1,timezone.length()));
                    if(timeChange <= 9){
                        timezone = "-0"+timeChange+":00";
                    }else{
                        timezone = timezone+":00";
                    }
                }
                break;
            }
        }
        if(timezone.equals("")){
            // The fallback keeps real minutes, so a raw offset of 5.5 hours gives "+05:30".
            timezone = createGmtOffsetString(false, true, TimeZone.getDefault().getRawOffset());
        }
        Log.d(TAG," getLocalTimeZone timezone=" + timezone);
        return timezone;
    }

    /**
     * 根据ProgressBar 和录像的开始时间，结束时间计算出录像的当前的TIME
     * @param ch_startime
     * @param ch_endtime
     * @param progress
     * @param max
     * @return
     */
    public static long getTimeInSecFromProgress(long ch_startime,long ch_endtime,int progress,int max){
        int time=0;
        // Out-of-range progress is reset to 0, which returns the start time.
        if(progress<0 || progress>max){
            progress = 0;
        }
        // Linear interpolation: start 1000, end 1600, progress 50 of 100 gives a = 300 and time
        // 1300.
        double a = (double)(ch_endtime - ch_startime)* progress/max;
        time = (int)(ch_startime + a);

        Log.v("aa","startTimeInSec = "+ch_startime+"   endTimeInSec = "+ch_endtime + "  progress = "+ progress +"  progressMaxValue = " + max +" passed =" +a);
        return time;
    }

    public static String timestampToStringDate(Long l){
        String time = "";
        // l is in milliseconds. Locale.CHINESE affects only how the month name from "MMM" is
        // written.
        Date date = new Date(l);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd", Locale.CHINESE);
        time = sdf.format(date);
        return time;
    }
    /**
     * 调整时区
     *
     */
    public static String getTimeZone(String timeZone){

        Log.i(TAG,"getTimeZone in put timeZone="+ timeZone);

        String result;
        try {

            // A string with a colon at index 1 or later returns a bare signed hour with minutes
            // dropped: "+08:00" gives "8" and "-05:30" gives "-5". getTimeZoneInMinutesInt relies
            // on this form being an integer.
            int index = timeZone.indexOf(":");
            if(index > 0){
                String sign = timeZone.substring(0, 1);             //前面的符号 + 或者-
                String timestr = timeZone.substring(1, index);  //去掉符号
                if(timestr.equals("")){
                    timestr = "0";
                }
                int a = Integer.parseInt(timestr);              //需要判断大小的值

                if(sign.equals("+")){
                    result = "" + a;
                }else{
                    result = sign + a;
                }

            }else if(timeZone.length() > 2){
                String sign = timeZone.substring(0, 1);     //前面的符号 + 或者-
                String timestr = timeZone.substring(1, timeZone.length());  //去掉符号
                if(timestr.equals("")){
                    timestr = "0";
                }

                if(timestr.startsWith("0")){
                    result = sign + "0" + (Integer.parseInt(timestr)) + ":00";
                }else{
                    result = sign + (Integer.parseInt(timestr)) + ":00";
                }
            }else{
                // One or two characters: "+8" gives "+08:00", an unsigned "8" gives "+08:00" and
                // "10" gives "+10:00".
                if(timeZone.startsWith("+") || timeZone.startsWith("-")){
                    String sign = timeZone.substring(0, 1);     //前面的符号 + 或者-
                    String timestr = timeZone.substring(1, timeZone.length());  //去掉符号
                    if(timestr.equals("")){
                        timestr = "0";
                    }
                    result = sign + "0" + (Integer.parseInt(timestr)) + ":00";
                }else{
                    if(timeZone.length() == 1){
                        result = "+0" + timeZone + ":00";
                    }else if(timeZone.length() == 2){
                        result = "+" + timeZone + ":00";
                    }else{
                        result = defaultTimeZone;
                    }
                }
            }

        } catch (Exception e) {
            // Null input or any non-numeric part lands here and returns the shared
            // defaultTimeZone.
            result = defaultTimeZone;
            e.printStackTrace();
            Log.e(TAG, "getTimeZone error: " + e.getMessage());
        }

        return result;
    }

    /**
     * 获取时区的分钟整数值
     * @return
     */
    public static int getTimeZoneInMinutesInt(){
        // This fallback is used when the chain below throws. Any getTimeZone result in "±HH:00"
        // form, including defaultTimeZone, fails Integer.valueOf and gives -7 * 60 = -420.
        int hour = -7; //解析失败时的默认时区
        try{
            String tzstr = getTimeZone(getLocalTimeZone());
            // For "+08:00", getTimeZone returns "8", so the method returns 480. Half-hour offsets
            // lose their minutes: "+05:30" gives 300.
            hour = Integer.valueOf(tzstr);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"getTimeZoneInMinutes exception : "+e.getLocalizedMessage());
        }
        return hour * 60; //时区的分钟值
    }


    /**
     * 获得时间戳与当前时间之前相差是：当天、昨天或者，前天以前。
     * @param timeLong  是以秒为单位的
     */
    public static String  dayDifWithNow(long timeLong){
        Log.v(TAG, "dayDifWithNow = " + timeLong + "  " + new Date(timeLong * 1000));
        // Converted to seconds elapsed since the timestamp. A timestamp in the future is clamped
        // to 0 and so counts as today.
        timeLong = (System.currentTimeMillis()/1000) - timeLong;
        if(timeLong < 0){
            timeLong = 0;
        }
        Date date = new Date();  //当前时间
        long currentTime = 0;
        // Subtracts the seconds already passed today in the default zone. At 10:00 (36000 s), a
        // timestamp 72000 s old leaves 36000, which falls in the yesterday window.
        currentTime = timeLong - ( date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds());
        String str = "";
        // Results up to one day before midnight get the yesterday label; anything older returns an
        // empty string.
        if(currentTime <= 0){
            str = "今天";
        }else if(currentTime > 0 && currentTime <= 24 * 60 * 60){
            str = "昨天";
        }

        return str;
    }

    public static void appendNumber(StringBuilder builder, int width, int value) {
        int currentWidth;
        String number = Integer.toString(value);
        currentWidth = number.length();
        // Pads with leading zeros up to width and never truncates, so width 2 and value 5 give
        // "05", while 123 stays "123".
        for (int i = 0; i < width - currentWidth; i++) {
            builder.append('0');
        }
        builder.append(number);
    }

    public static String createGmtOffsetString(boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division drops any sub-minute remainder. -18000000 ms becomes -300 minutes,
        // which is handled below as sign '-' and 300.
        int offsetMinutes = offsetMillis / 60000;
        int offsetAbsMinutes;
        char sign;
        if (offsetMinutes < 0) {
            sign = '-';
            offsetAbsMinutes = -offsetMinutes;
        } else {
            sign = '+';
            offsetAbsMinutes = offsetMinutes;
        }
        // Nine characters fits the longest form, "GMT+05:30".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetAbsMinutes / 60); // Hours
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetAbsMinutes % 60); // Minutes

        return builder.toString();
    }




    public static int getProgress(long startTime, long endTime, long timestamp, int progressMaxValue){
        int progress = 0;
        if(timestamp < startTime){
            progress = 0;

        }else if(timestamp > endTime){
            progress = progressMaxValue;
        }else{
            // Linear position: start 100, end 200, timestamp 150 and max 1000 give 500. The int
            // cast truncates. When start equals end and the timestamp matches, 0/0 is NaN, which
            // casts to 0.
            double passed = (timestamp - startTime) / (double)(endTime - startTime) * progressMaxValue;
            progress = (int)passed;
        }
        return progress;
    }

    /**
     *  根据时间戳获取时间：小时：分钟：秒
     */
    public static SpannableString getModifyTimeStr(long timestamp){
        String str = "";
        try{
            final SimpleDateFormat dateFormat = new SimpleDateFormat("HH点 mm分 ss秒");// 可以方便地修改日期格式
            Calendar mCalendar = Calendar.getInstance();
            // The timestamp is in seconds, and the time is read in the default zone.
            mCalendar.setTimeInMillis(timestamp * 1000);
            mCalendar.add(Calendar.HOUR_OF_DAY, 0);
            str = dateFormat.format(mCalendar.getTime());
        }catch(Exception e){
            e.printStackTrace();
        }


        SpannableString ss = new SpannableString(str);
        // The span offsets assume the 11-character layout of this pattern, with the unit
        // characters at indexes 2, 6 and 10. They shrink those characters to 0.4 size, so changing
        // the pattern means updating these indexes.
        ss.setSpan(new RelativeSizeSpan(0.4f),2,3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(0.4f),6,7,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(0.4f),10,11,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.toString();
        return ss;
    }

    /**
     * 将日期格式化成倒数计时事件，格式可自由设定
     *
     */
    public static String getCounterTimeString(long timestamp, String pattern){
        String result = "";
        final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());// 可以方便地修改日期格式
        Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
        // The seconds value is formatted as a clock time in the device zone. With "mm:ss" and a
        // whole-hour zone offset, 90 shows "01:30".
        mCalendar.setTimeInMillis(timestamp*1000);
        mCalendar.add(Calendar.HOUR_OF_DAY, 0);
        result = dateFormat.format(new java.util.Date(mCalendar.getTimeInMillis()));
        return result;
    }

    /**
     * 两个数组合并后删除重复的数据
     */

    public static ArrayList<Object> addToListNonRepeat(ArrayList<Object> resList ,ArrayList<Object> tmpList ){

        // A null resList returns a new empty list and ignores tmpList entirely.
        if(resList == null){
            resList = new ArrayList<>();
            return resList;
        }
        if(tmpList == null){
            return resList;
        }
        for(int i =0; i<tmpList.size();i++){

            try{
                    Object item = tmpList.get(i);

                    // contains uses equals, so duplicates within tmpList are skipped too, since
                    // the first copy is already in resList when the second is checked. Duplicates
                    // already in resList stay, and resList itself is changed and returned.
                    if(!resList.contains(item)){

                        resList.add(item);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
        }
        return resList;
    }




    public static String getPhoneSSID(Context context){
        WifiManager wifiManager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        Log.d("CommonMethod  getSSID","wifiInfo" + wifiInfo.toString());
        Log.d("CommonMethod  getSSID","SSID" + wifiInfo.getSSID());
        return whetherToRemoveTheDoubleQuotationMarks(wifiInfo.getSSID());
    }
    public static String whetherToRemoveTheDoubleQuotationMarks(String ssid){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ssid.startsWith("\"") && ssid.endsWith("\"")){
            ssid =  ssid.substring(1,ssid.length() - 1);
        }

        return ssid;
    }
    public static boolean isSquareCamera(String code){
        boolean res = false;
        try {
            String[] parts = code.split("\\.");                 //第三段为0时是方形的切图。
            res =   "0".equals( parts[2]);
        }catch (Exception e){
            res = false;
        }
        return res;
    }
    public static boolean isRoundCamera(String code){
        boolean res = false;
        try {
            String[] parts = code.split("\\.");                 //第三段为3时是圆形的切图。
            res =   "3".equals( parts[2]);
        }catch (Exception e){
            res = false;
        }
        return res;
    }
    /**
     * sd是否存在
     * @return true sd存在
     */
    public static boolean isHaveSdcard(){
        // MEDIA_MOUNTED means mounted for read and write, so a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * 将时间戳格式化为 "MM-dd HH:mm"
     *
     */
    public static String monthsTransCode(Long time, Context context){
        Date date = new Date(time);
        // time is in milliseconds and is formatted in the default zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(date);
    }

    public static Location getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context .getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(true);
        String locationProvider = null;

        /**
         * 查询当前设备中可用的定位方式
         */
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return null;
        }

        // 获取上次的位置
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // The cached last fix is returned without requesting an update, so this can also be
            // null when the provider has no stored location.
            return locationManager.getLastKnownLocation(locationProvider);
        }
        return null;
    }

    /**
     * Fallback used by getTimeZone. It is public and non-final, so any caller can change what
     * every later fallback returns.
     */
    public static String defaultTimeZone = "+08:00";


    /**
     * 向SD卡发送广播
     */
    public static void notifyScanSDCardMedia(Context context,String pathFile) {
        try{
            File file = new File(pathFile);
            if (file.exists()) {
                // Asks the media scanner to index this one file so that gallery-style apps can
                // find it. Nothing is sent for a missing path.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                context.sendBroadcast(intent);
            }else{
                Log.e(TAG,"file not exist:path="+pathFile);
            }
        }catch(   Exception e){
            e.printStackTrace();
            Log.e(TAG,"error:"+e.getMessage());
        }
    }
    public static void saveBitmapToPath(final Handler handler,final Bitmap bitmap, final String path, final String fileName){
        Log.d(TAG,"saveBitmapToPath path="+path+", filaName="+fileName);
      // With a null bitmap or an empty path or name, the method does nothing and sends no message.
      if(bitmap != null && isStrNotNull(path) && isStrNotNull(fileName)){

          Runnable runnable  = new Runnable(){
              @Override
              public void run() {
                  try{
                      File mpath=new File(path);
                      if(!mpath.exists()){
                          mpath.mkdirs();
                      }
                      // If mkdirs could not create the folder, the thread ends quietly with
                      // neither the finished nor the error message.
                      if(mpath.exists()){
                          File file=new File(path,fileName);
                          // createNewFile returns false for an existing file, and the stream below
                          // then overwrites it.
                          file.createNewFile();
                          FileOutputStream fileout=new FileOutputStream(file);

                          bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileout);
                          fileout.flush();
                          fileout.close();
                          if(handler != null) {
                              handler.sendEmptyMessage(FILE_SAVE_FINISHED);
                          }
                      }
                  }catch(Exception e){
                      e.printStackTrace();
                      if(handler != null) {
                          handler.sendEmptyMessage(FILE_SAVE_ERROR);
                      }
                      Log.e(TAG,"saveBitmapToPath exception:" + e.getMessage());
                  }

              }
          };
          new Thread(runnable).start();

      }
    }

    /**
     * 在子线程中保存截图到 path + fileName，完成后通过Handler发送消息 25000
     * @param path
     * @param fileName
     * @param bitmap
     * @param handler
     * @param imageSourceType 为2时先缩小为原图的0.2倍再保存
     */
    public static void saveSnapShotBitmap(final String path, final String fileName, final Bitmap bitmap, final Handler handler, final int imageSourceType) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The folder is created only when external storage is mounted. Otherwise
                // createNewFile below fails for a missing folder and the thread returns.
                if (CommonMethod.isHaveSdcard()) {
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
                // The path and name are joined without a separator, so path must end with "/".
                String filePath = path + fileName;
                File file = new File(filePath);
                Log.d(TAG, "saveSnapBitmap saveBitmap:" + filePath);
                OutputStream out = null;
                try {
                    file.createNewFile();
                    out = new BufferedOutputStream(new FileOutputStream(file));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // If opening the stream failed, the thread has already returned with no
                // message sent. Type 2 is scaled to 0.2 of the original
                // size, so 1920x1080 becomes 384x216.
                if (imageSourceType == 2) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(0.2f, 0.2f);
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                            .compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    Log.d(TAG, "saveSnapBitmap send message 25000  imageSourceType=" + imageSourceType);
                    // Message 25000 carries imageSourceType in arg1 and the bare fileName, not the
                    // full path, as its object.
                    handler.obtainMessage(25000, imageSourceType, -1, fileName).sendToTarget();
                }
            }
        }).start();
    }


    /**
     * 查询当前屏幕的宽度
     * @param context
     * return 屏幕宽度
     */
    public static int getScreenWidth(Activity context){
        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Reads the default display's metrics as reported to this activity; getScreenHeight below
        // does the same for height.
        return outMetrics.widthPixels;
    }

    /**
     * 查询当前屏幕的高度
     * @param context
     * return 屏幕高度
     */
    public static int getScreenHeight(Activity context){
        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * dip转化为像素
     *
     * @param context 上下文
     * @param dp      dip
     * @return 像素
     */
    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5 + 0.5, which gives 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取本地视频时长
     *
     * @param sourcePath
     * @param defaultTime
     * @return 视频时长，单位：毫秒；无法解析时返回 defaultTime
     */
    @SneakyThrows
    public static long getLocalVideoDurationInLong(String sourcePath, long defaultTime) {
        long video_duration = defaultTime;
        // 获得媒体资源信息
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Errors from setDataSource are not caught here, and @SneakyThrows lets checked exceptions
        // reach the caller undeclared. Only the parse below falls back to defaultTime.
        mmr.setDataSource(sourcePath);
        String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        mmr.release();

        try {
            // extractMetadata may return null, and parsing null throws NumberFormatException, so
            // defaultTime is kept.
            video_duration = Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return video_duration;
    }


    /**
     * 获取本地视频时长
     *
     * @param sourcePath
     * @param defaultValue
     * @return 返回 "mm:ss" 格式的字符串，如果无法获取时长，则返回传入的defaultValue
     */
    @SneakyThrows
    public static String getLocalVideoDurationInStr(String sourcePath, String defaultValue) {
        String video_duration = defaultValue;
        // 获得媒体资源信息
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(sourcePath);
        String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        mmr.release();

        if (!TextUtils.isEmpty(value)) {
            // Unlike the long version, a non-numeric value here is not caught. An example: 125500
            // ms is 125 s, which is minute 2 and second 5, shown as "02:05".
            long duration = Long.parseLong(value);
            // Minutes are not capped at 59, so a 75-minute video shows as "75:00". The "% 60" line has
            // no effect, because seconds is already below 60.
            int seconds = (int) (duration / 1000);
            int minute = seconds / 60;
            seconds = seconds - (minute * 60);
            seconds = seconds % 60; // 计算秒
            video_duration = ((minute < 10 ? "0" + minute : minute + "") + ":" + (seconds < 10 ? "0" + seconds
                    : "" + seconds));
        }

        return video_duration;
    }

    /**
     * 根据时间戳获取年月日
     *
     * @param timestamp
     * @param pattern   获取的格式，"EEE, d MMM yyyy"
     * @return 日期格式如，Mon, 24 Feb 2014
     */
    public static String getTimeString(long timestamp, String pattern) {
        String result = "";
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);// 可以方便地修改日期格式
            // 根据时间戳获取日期
            Calendar mCalendar = Calendar.getInstance();
            // The timestamp is in seconds and is formatted in the default zone. An invalid pattern
            // throws into the catch, which returns "".
            mCalendar.setTimeInMillis(timestamp * 1000);
            result = dateFormat.format(mCalendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 根据时间戳获取小时
     *
     * @param timestamp 秒
     * @return 小时（0-23）
     */
    public static int getHours(int timestamp) {
        int hour;
        // 根据时间戳获取日期
        Calendar c = Calendar.getInstance();
        // The 1000L literal makes this a long multiplication. As an int product, 1700000000 * 1000
        // would overflow before widening.
        c.setTimeInMillis(timestamp * 1000L);
        hour = c.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    /**
     * 把Date类型的时间对象转为Calendar类型的对象
     * @param date
     * @return
     */
    public static Calendar date2Calendar(Date date){
        // Returns a Calendar for the default zone and locale set to the same instant as date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
