/*
 * Closes several streams quietly and makes sure a directory exists.
 */
package com.drarara.cmskit.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class IOUtils {

    public static void close(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    // Only IOException is swallowed and null entries are skipped, so one failing
                    // close does not stop the rest.
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean makeDirs(File dir) {
        // Returns false when the path is an existing file or cannot be created.
        return dir.isDirectory() || dir.mkdirs();
    }
}
