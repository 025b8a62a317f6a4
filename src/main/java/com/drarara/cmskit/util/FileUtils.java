/*
 * Deletes files and converts byte counts to binary units.
 */
package com.drarara.cmskit.util;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // A file that is already absent counts as deleted, while a null path or File gives false.
        return file != null && (!file.exists() || file.delete());
    }

    public static double byte2Size(long byteNum, ConstUtils.MemoryUnit unit) {
        switch (unit) {
            case KB:
                // Units are powers of 1024, so 1536 bytes in KB gives 1.5.
                return (double) byteNum / 1024;
            case MB:
                return (double) byteNum / (1024 * 1024);
            case GB:
                return (double) byteNum / (1024 * 1024 * 1024);
            default:
                return byteNum;
        }
    }
}
