package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class DbCopier {

    /** Copies a database file from the external storage root over the app's copy of it. */
    public static void copy(Context context, String fileName) {
        File from = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            // The destination path is built by plain string concatenation, so getDataDir() must
            // end with a separator for the file to land inside that directory.
            CommonUtil.copyFile(from, new File(PathUtils.getDataDir() + fileName));
        } catch (IOException e) {
            // A failed copy is only logged, and the caller gets no signal that it failed.
            LogUtil2.log("DbCopier", "copy failed: " + e);
        }
    }
}
