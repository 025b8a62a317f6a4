/*
 * Builds the text of an app log entry: an app and device summary, phone identifiers, user data as
 * JSON, and an exception's stack trace. logInfo combines these into an AppLogBean and returns it
 * serialized as JSON, or an empty string if any step fails.
 */
package com.drarara.cmskit.http;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.drarara.cmskit.bean.AppLogBean;
import com.drarara.cmskit.manage.YcoreCMSClient;
import com.drarara.cmskit.util.AppUtils;
import com.drarara.cmskit.util.ConstUtils;
import com.drarara.cmskit.util.DateUtil;
import com.drarara.cmskit.util.IOUtils;
import com.drarara.cmskit.util.MathUtils;
import com.drarara.cmskit.util.PhoneUtil;
import com.drarara.cmskit.util.PhoneUtils;
import com.drarara.cmskit.util.SDCardUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class LogInfo {
    /**
     * Delimiter between the fields of getAppInfo and between the IMEI and the phone number.
     */
    public final static String separate = "|";

    public static String getAppInfo() {
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo(YcoreCMSClient.getInstance().getContext());

        StringBuilder info = new StringBuilder("Android");
        info.append(separate);
        info.append(null == appInfo ? "" : appInfo.getVersionName()).append(separate);
        info.append(Build.VERSION.RELEASE).append(separate);
        info.append(Build.MODEL).append(separate);
        // Free storage is given in megabytes through MathUtils.twoDec, followed by the unit name
        // "MB".
        info.append("Size").append(":").append(MathUtils.twoDec(SDCardUtils.getFreeSpace(ConstUtils.MemoryUnit.MB))).append(ConstUtils.MemoryUnit.MB.name());
        // All spaces are removed, including those inside the model name, so e.g. a model "AB 12"
        // appears as "AB12".
        return info.toString().replaceAll(" ", "");
    }

    public static String getExceptionStack(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        ByteArrayOutputStream out = null;
        PrintWriter printWriter = null;
        try {
            out = new ByteArrayOutputStream();
            // Autoflush pushes each println from printStackTrace into the byte stream, so
            // out.toString() below sees the full trace without an explicit flush.
            printWriter = new PrintWriter(out, true);
            throwable.printStackTrace(printWriter);
            // A non-empty message is prepended with a space, although the trace's first line also
            // contains it through Throwable.toString.
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                return throwable.getMessage() + " " + out.toString();
            }
            return out.toString();
        } catch (Exception ex) {
            return throwable.getMessage() + " " + ex.getMessage();
        } finally {
            // The streams are closed after the return value is computed; closing a
            // ByteArrayOutputStream does not affect text already taken from it.
            if (null != out) {
                IOUtils.close(out);
            }
            if (null != printWriter) {
                IOUtils.close(printWriter);
            }
        }

    }

    public static String getPhoneIMEI() {
        // Any exception from either lookup yields an empty string; otherwise the IMEI and the
        // phone number are joined with "|".
        try {
            return PhoneUtils.getPhoneIMEI(YcoreCMSClient.getInstance().getContext())
                    + separate + PhoneUtil.getMobilePhoneNumber(YcoreCMSClient.getInstance().getContext());
        } catch (Exception ex) {
            return "";
        }

    }

    public static String getUserInfo(Object userInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("Android");
        // No separator is placed between "Android" and the identifiers, so they follow the word
        // directly.
        builder.append(getPhoneIMEI());
        builder.append("\n");
        if (userInfo == null) {
            return builder.toString();
        }
        builder.append("").append(JSON.toJSONString(userInfo)).append("");
        builder.append("\n");
        return builder.toString();
    }
    public static String logInfo(Object userInfo, String respStr, Throwable e) {
        try {
            String userInfoStr = getUserInfo(userInfo);
            // The message is the user block, then respStr verbatim, then the stack; a null e adds
            // nothing, while a null respStr adds the text "null".
            String logMessage = userInfoStr + respStr + getExceptionStack(e);
            AppUtils.AppInfo appInfo = AppUtils.getAppInfo(YcoreCMSClient.getInstance().getContext());
            AppLogBean appLogBean = new AppLogBean();
            appLogBean.setAppVersion(null == appInfo ? "" : appInfo.getVersionName());
            appLogBean.setCompany("tax_master");
            appLogBean.setMessages(logMessage);
            appLogBean.setDate(DateUtil.date2Str(new Date(), DateUtil.FORMAT_YMDHMS));
            appLogBean.setPhoneType(getAppInfo());
            appLogBean.setClientType("ycore_android");
            return JSON.toJSONString(appLogBean);
        } catch (Exception ex) {
            return "";
        }

    }

}
