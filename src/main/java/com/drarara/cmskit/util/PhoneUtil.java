/*
 * Returns the line-one number, or an empty string when there is no telephony service; the platform
 * call may still return null.
 */
package com.drarara.cmskit.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    public static String getMobilePhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getLine1Number();
    }
}
