/*
 * Each call opens the file in append mode, writes one time-stamped line and closes the file again.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Appends log lines, with date and time, to easyRecord/log.txt on the external storage. */
public class LogWriter {

    /**
     * Synchronized, so lines from concurrent calls do not interleave.
     */
    public static synchronized void write(String line) {
        File file = new File(Environment.getExternalStorageDirectory(), "easyRecord/log.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line + "\n");
        } catch (IOException e) {
            // A failed write is only logged through LogUtil2; the caller is not told.
            LogUtil2.log("LogWriter", e.toString());
        }
    }
}
