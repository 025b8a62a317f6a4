package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Started once by the login screen: writes each crash to the crash-log folder that the login
 * screen offers to upload (crash-easyRecord on the external storage), then lets it go on.
 */
public class StartupHelper implements Thread.UncaughtExceptionHandler {
    private static final StartupHelper INSTANCE = new StartupHelper();
    private Thread.UncaughtExceptionHandler previous;

    public static StartupHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        // Both checks keep a second init from chaining this handler to itself, which would call
        // itself again on every crash. The method is synchronized so two threads calling init at
        // once cannot both install it.
        if (previous != null || Thread.getDefaultUncaughtExceptionHandler() == this) return;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(Environment.getExternalStorageDirectory(), "crash-easyRecord");
        dir.mkdirs();
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println(DeviceInfo.getDate() + " " + DeviceInfo.getTime() + " " + CommonUtil.getDeviceInfo());
            ex.printStackTrace(out);
        } catch (Exception e) {
            LogUtil2.log("StartupHelper", e.toString());
        }
        // The crash is passed on only after the log file is closed, so the platform handler still
        // ends the process as before.
        if (previous != null) previous.uncaughtException(thread, ex);
        else ex.printStackTrace();
    }
}
