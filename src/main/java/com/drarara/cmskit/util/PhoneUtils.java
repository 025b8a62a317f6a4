/*
 * Returns the device id, or an empty string when there is no telephony service; the platform call
 * may still return null.
 */
package com.drarara.cmskit.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    public static String getPhoneIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getDeviceId();
    }
}
