package unnamed;

import android.util.Log;

import java.util.logging.Level;

/**
 * 日志打印.
 */
public interface Logger2 {
    /**
     * 输出日志.
     */
    public void log(Level level, String tag);

    /**
     * 输出异常信息.
     */
    public void logThrowable(Level level, String tag, Throwable ex);

    public class ConsoleLogger implements Logger2 {
        @Override
        public void log(Level level, String tag) {
            System.out.println("[" + level + "] " + tag);
        }

        @Override
        public void logThrowable(Level level, String tag, Throwable ex) {
            System.out.println("[" + level + "] " + tag);
            ex.printStackTrace(System.out);
        }
    }

    public class AndroidLogger implements Logger2 {
        public final static boolean ANDROID_AVAILABLE;

        public final String _tag;

        static {
            boolean available = false;
            try {
                available = Class.forName("android.util.Log") != null;
            } catch (final ClassNotFoundException e) {
            }
            ANDROID_AVAILABLE = available;
        }

        public AndroidLogger(final String tag) {
            _tag = tag;
        }

        public static boolean isAndroidAvailable() {
            return ANDROID_AVAILABLE;
        }

        @Override
        public void log(Level level, String tag) {
            if (level == Level.OFF) {
                return;
            }
            Log.println(toAndroidPriority(level), _tag, tag);
        }

        @Override
        public void logThrowable(Level level, String tag, Throwable ex) {
            if (level == Level.OFF) {
                return;
            }
            Log.println(toAndroidPriority(level), _tag, tag + "\n"
                    + Log.getStackTraceString(ex));
        }

        public int toAndroidPriority(final Level level) {
            final int logLevel = level.intValue();
            if (logLevel < 800) {
                if (logLevel < 500) {
                    return Log.VERBOSE;
                }
                return Log.DEBUG;
            }
            if (logLevel < 900) {
                return Log.INFO;
            }
            if (logLevel < 1000) {
                return Log.WARN;
            }
            return Log.ERROR;
        }
    }
}
