package com.drarara.cmskit.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class EncryptUtils {

    /**
     * Lower-case hex MD5 of the whole file, or null when it can't be read.
     */
    public static String getFileMd5(File file) {
        String md5 = encryptMD5File2String(file);
        // Lower-cased because encryptMD5File2String returns upper-case hex.
        return md5 == null ? null : md5.toLowerCase();
    }

    /**
     * Upper-case hex MD5 of the file, or null when it can't be read.
     */
    public static String encryptMD5File2String(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two digits per byte keep leading zeros, so 0x0A gives "0A" and the digest gives
                // 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
