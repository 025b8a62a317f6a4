/*
 * Formats dates in the default locale; date2Str without a pattern gives the yyyy-MM-dd form.
 */
package com.drarara.cmskit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";

    public static String date2Str(Date date) {
        return date2Str(date, "yyyy-MM-dd");
    }

    public static String date2Str(Date date, String format) {
        // A new SimpleDateFormat is built on each call, so threads never share a formatter.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }
}
