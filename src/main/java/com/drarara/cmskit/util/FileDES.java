package com.drarara.cmskit.util;

import java.io.RandomAccessFile;

public class FileDES {

    /**
     * Writes the bytes over the start of the file.
     */
    public static boolean replaceFileHeader(String path, byte[] header) {
        // Mode "rw" creates the file if it is missing.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.seek(0);
            // Overwrites in place. The file grows only when header is longer than it.
            file.write(header);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
