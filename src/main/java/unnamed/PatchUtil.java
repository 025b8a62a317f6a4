/*
 * Builds a new APK by applying a bsdiff patch to the old one with jbsdiff, then compares the
 * result's MD5 with the expected value. Both input files are read fully into memory.
 */
package unnamed;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 增量更新：用 bsdiff 补丁从旧安装包合成新安装包，并校验其 MD5。
 */
public class PatchUtil {

    public static void applyPatch(String oldApk, String patch, String newApk, String md5) throws Exception {
        byte[] oldBytes = Files.readAllBytes(new File(oldApk).toPath());
        byte[] patchBytes = Files.readAllBytes(new File(patch).toPath());
        File newFile = new File(newApk);
        // try-with-resources closes the output before the MD5 is computed, so the hash covers the
        // complete file.
        try (OutputStream out = new FileOutputStream(newFile)) {
            Patch.patch(oldBytes, patchBytes, out);
        }
        // A null or empty md5 skips the check. Otherwise the comparison ignores case, so "ABC"
        // matches "abc".
        if (md5 != null && md5.length() > 0) {
            String actual = CommonUtil.getFileMd5(newFile);
            if (!actual.equalsIgnoreCase(md5)) {
                // On a mismatch the output is deleted before the exception is thrown, so no
                // unverified APK is left behind.
                newFile.delete();
                throw new IOException("md5 mismatch: " + actual);
            }
        }
    }
}
