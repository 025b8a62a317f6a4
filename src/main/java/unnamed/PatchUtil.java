package unnamed;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * 增量更新：用 bsdiff 补丁从旧安装包合成新安装包，并校验其 MD5。
 */
public class PatchUtil {

    public static void applyPatch(String oldApk, String patch, String newApk, String md5) throws Exception {
        byte[] oldBytes = Files.readAllBytes(new File(oldApk).toPath());
        byte[] patchBytes = Files.readAllBytes(new File(patch).toPath());
        File newFile = new File(newApk);
        try (OutputStream out = new FileOutputStream(newFile)) {
            Patch.patch(oldBytes, patchBytes, out);
        }
        if (md5 != null && md5.length() > 0) {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(newFile.toPath()));
            String actual = String.format("%032x", new BigInteger(1, digest));
            if (!actual.equalsIgnoreCase(md5)) {
                newFile.delete();
                throw new IOException("md5 mismatch: " + actual);
            }
        }
    }
}
