/*
 * Writes text log entries to a timestamped file under the external storage's HL/API/log directory.
 * Building the singleton through getInstance runs createFile, which checks free space, prunes an
 * older log file and opens a BufferedWriter held in static fields. log queues each entry in
 * listValue and, unless a drain is already in progress, writes the queue head-first with a
 * timestamp prefix, flushing after each entry. closeLog closes the streams and sets canWirte to
 * false, after which setUserInfo and closeFile do nothing. getTime supplies both the file name and
 * the entry timestamps.
 */
package com.DravoMex.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class Log {

    public static final boolean isShowLog = false;

    public static Log log = null;
    public static List<String> listValue = new ArrayList();
    /**
     * Cleared when the space check fails or by closeLog; once false, setUserInfo and closeFile
     * return immediately.
     */
    public static boolean canWirte = true;
    public static boolean showDetail = false;
    public static Context context;
    /**
     * Volume checked by createFile: 0 (the default) means external storage, any other value means
     * the data directory.
     */
    public static int status;
    /**
     * Guard for log: false while a drain loop runs, so a nested call only queues its entry and
     * leaves writing it to the running loop.
     */
    public static boolean toWrite = true;

    public static List<byte[]> listValueByte = new ArrayList<byte[]>();
    public static File filePath = null;
    public static File file = null;
    public static FileWriter fileWriter = null;
    public static BufferedWriter writer = null;
    public static String fileName = null;

    public static void v(String tag, String info) {
    }

    public static void d(String tag, String info) {
    }

    public static void i(String tag, String info) {
    }

    public static void w(String tag, String info) {
    }

    public static void e(String tag, String info) {
    }

    public static void sound(String tag, String info) {
    }

    public static void connect(String tag, String info) {
    }

    public static void p(String tag, String info) {
    }

    public static void s(String tag, String info) {
    }

    public static void writeLogFile(String tag, String info) {
       // Routes the text through the file queue with the fixed tag "debug".
       log("debug",tag,info);
    }

    /**
     * 生成一个log实例
     *
     * @param context 上下文
     * @return log类实例
     */
    public static synchronized Log getInstance(Context context) {
        // The stream fields are cleared before construction; the constructor's createFile then
        // assigns fresh ones.
        if (log == null) {
            fileWriter = null;
            writer = null;
            log = new Log();
        }
        return log;
    }

    /**
     * Builds a multi-line header and passes it whole as the tag, so the written entry ends with "
     * :\n" after the empty info parts.
     */
    public static void setUserInfo(String userName) {
        if (!canWirte) return;
        StringBuffer sb = new StringBuffer();
        sb.append("HL_API_BX_1.0").append("\n\n");
        sb.append("UserName:" + userName + "  ").append("\n\n");
        sb.append("TimeZone:" + TimeZone.getDefault().getDisplayName()).append("\n\n");
        sb.append("Time:" + getTime(true).toString()).append("\n\n");
        sb.append("phone model:" + Build.MODEL).append("\n\n");
        sb.append("Android version：" + Build.VERSION.SDK_INT).append("\n\n");
        log(sb.toString(),"","");
    }

    public static void log(String tag, String info,String info2) {

        // Entry layout is a newline, the tag, two spaces, info, a colon and newline, then info2.
        String str = "\n" + tag + "  " + info + ":\n" + info2;
       final byte[]   bt = str.getBytes();
        addList(str);
        if (toWrite) {
            toWrite = false;
        } else {
       return;
        }
        // Each pass writes the head entry and then removes it through move. If writer is null,
        // because no instance exists or the file failed to open, entries are still removed but
        // nothing is written.
        while (listValue.size() > 0) {
            try {
               if(writer!=null) {
                writer.write(getTime(true).toString() + "   " + System.currentTimeMillis());
                if(listValue!=null&&listValue.size() > 0){ writer.append(listValue.get(0));}
                writer.newLine();
                writer.newLine();
                writer.flush();
               }
                move();
            } catch (Exception e) {
                String errorMessage="write file error:" + e.getMessage();
                e.printStackTrace();
                // The failed entry is dropped and the loop stops, leaving later entries queued
                // until the next log call.
                move();
                break;
            }

        }
        toWrite = true;
    }

    public static void move(){
        if(listValue!=null&&listValue.size()>0) {
            listValue.remove(0);
        }
    }

    public static void closeLog() {
        try {
            closeFile();
        } catch (Exception e) {
            String errorMessage="close Log error:" + e.getMessage();

        }
        canWirte = false;
    }


    public Log() {
        createFile();
    }

    public static void addList(String str) {
        listValue.add(str);
        listValueByte.add(str.getBytes());
    }

    /**
     * 创建文件，检查空间是否还有1M
     */
    public static void createFile() {

        filePath = new File(Environment.getExternalStorageDirectory().getPath() + "/HL/API/log/");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // The size argument is in megabytes, so at least 1 MB must be free on the chosen volume.
        if (!isAvaiableSpace(status, 1)) {
            canWirte = false;
            return;
        }
        File[] lists = filePath.listFiles();
        if (lists != null) {
            if (lists.length > 2) {
                String name1 = lists[0].getName();
                String name2 = lists[1].getName();
                // Strips the four-character ".txt" suffix to leave the 17-digit getTime(false)
                // stamp; the smaller number is the older file and is deleted. A name that does not
                // parse only prints the exception, and nothing is deleted.
                String file1 = name1.substring(0, name1.length() - 4);
                String file2 = name2.substring(0, name2.length() - 4);
                try {
                    if (Long.parseLong(file1) < Long.parseLong(file2)) {
                        lists[0].delete();
                    } else {
                        lists[1].delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        fileName = getTime(false).append(".txt").toString();
        file = new File(filePath, fileName);
        i("Log", "==========fileName===" + file.getName());

        try {

            fileWriter = new FileWriter(file);
            writer = new BufferedWriter(fileWriter);
            if(writer!=null) {
                // Writes a heading line holding the creation stamp, followed by a blank line.
                writer.append("\t\tTitle:" + getTime(false));
                writer.newLine();
                writer.newLine();
            }
        } catch (IOException e) {
            String errorMessage="write file error:" + e.getMessage();
            e.printStackTrace();
        }
    }
    public static void cleanLog() {
        // Clears only the singleton reference, so the next getInstance creates a new instance and
        // a new file.
        log = null;
    }

    /**
     * 关闭文件流
     */
    public static void closeFile() {
        if (!canWirte) {
            return;
        }
        try {
            if (writer!= null) writer.close();
            if (fileWriter != null) fileWriter.close();
            // Clearing the singleton makes the next getInstance open a new file.
            log = null;
        } catch (IOException e) {
            String errorMessage="close file error:" + e.getMessage();
            e.printStackTrace();
        }
    }


    /**
     * With isSymbol true the result looks like "YYYY-MM-DD  HH:MM:SS.mmm"; with false it is 17
     * bare digits, which createFile uses as a sortable file name.
     */
    public static StringBuffer getTime(boolean isSymbol) {
        Calendar c = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        sb.append(c.get(Calendar.YEAR));
        if (isSymbol) sb.append("-");
        // Calendar.MONTH counts from 0, hence the plus one.
        Integer month = c.get(Calendar.MONTH) + 1;

        if (month < 10) {
            sb.append("0" + month);
        } else {
            sb.append(month);
        }
        if (isSymbol) sb.append("-");

        Integer day = c.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            sb.append("0" + day);
        } else {
            sb.append(day);
        }
        if (isSymbol) sb.append("  ");
        Integer h = c.get(Calendar.HOUR_OF_DAY);
        if (h < 10) {
            sb.append("0" + h);
        } else {
            sb.append(h);
        }
        if (isSymbol) sb.append(":");
        Integer minute = c.get(Calendar.MINUTE);
        if (minute < 10) {
            sb.append("0" + minute);
        } else {
            sb.append(minute);
        }
        if (isSymbol) sb.append(":");
        Integer second = c.get(Calendar.SECOND);
        if (second < 10) {
            sb.append("0" + second);
        } else {
            sb.append(second);
        }
        if (isSymbol) sb.append(".");
        Integer millisecond = c.get(Calendar.MILLISECOND);
        // Milliseconds are padded to three digits, for example 7 becomes "007" and 45 becomes
        // "045".
        if (millisecond < 10) {
            sb.append("00" + millisecond);
        } else {
            if (millisecond >= 10 && millisecond < 100) {
                sb.append("0" + millisecond);
            } else {
                sb.append(millisecond);
            }
        }
        return sb;
    }

    /**
     * 检查存储空间是否足够保存
     *
     * @param type 0:sd，1：内存
     * @param size 保存文件的大小
     * @return 足够返回true
     */
    public static boolean isAvaiableSpace(int type, int size) {
        String path = "";
        if (type == 0) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = Environment.getDataDirectory().getPath();
        }
        boolean hasSpace = false;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            // Integer division rounds down to whole megabytes: 300 blocks of 4096 bytes is
            // 1,228,800 bytes, which gives 1, so a request for 1 MB passes. Any exception from
            // StatFs leaves the result false.
            long availableSpace = (blocks * blockSize) / (1024 * 1024);
            if (size <= availableSpace) {
                hasSpace = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage="Exception: " + e.getMessage();

        }
        return hasSpace;
    }
}
