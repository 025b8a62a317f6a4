package com.DravoMex.utils;

import android.os.Build;

import java.util.UUID;

public class DeviceUtils {

	/** An id of this phone built from its build properties, the same on every call. */
	public static String getUniqueId() {
		String props = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
		// This is a name-based UUID with the dashes removed: 32 hex characters, shared by phones
		// with identical build properties.
		return UUID.nameUUIDFromBytes(props.getBytes()).toString().replace("-", "");
	}
}
