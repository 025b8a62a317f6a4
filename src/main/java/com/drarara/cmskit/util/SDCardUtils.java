package com.drarara.cmskit.util;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtils {

    /**
     * Free space of the external storage in the given unit.
     */
    public static double getFreeSpace(ConstUtils.MemoryUnit unit) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // getAvailableBytes counts space usable by apps, not all free blocks.
        return FileUtils.byte2Size(stat.getAvailableBytes(), unit);
    }
}
