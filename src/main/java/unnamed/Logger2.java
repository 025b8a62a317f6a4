/*
 * Logging interface with two implementations. ConsoleLogger writes a level-prefixed line, plus any
 * stack trace, to standard output. AndroidLogger sends both through android.util.Log under a fixed
 * tag, maps java.util.logging levels to Android priorities and skips Level.OFF. ANDROID_AVAILABLE
 * records once, at class load, whether android.util.Log can be found.
 */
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
    public void log(Level level, String msg);

    /**
     * 输出异常信息.
     */
    public void logThrowable(Level level, String msg, Throwable ex);

    public class ConsoleLogger implements Logger2 {
        @Override
        public void log(Level level, String msg) {
            System.out.println("[" + level + "] " + msg);
        }

        @Override
        public void logThrowable(Level level, String msg, Throwable ex) {
            System.out.println("[" + level + "] " + msg);
            ex.printStackTrace(System.out);
        }
    }

    public class AndroidLogger implements Logger2 {
        public final static boolean ANDROID_AVAILABLE;

        public final String tag;

        static {
            // Stays false if Class.forName throws ClassNotFoundException. Class.forName either
            // returns a class or throws, so the value is true whenever the class loads.
            boolean available = false;
            try {
                available = Class.forName("android.util.Log") != null;
            } catch (final ClassNotFoundException e) {
            }
            ANDROID_AVAILABLE = available;
        }

        public AndroidLogger(final String tag) {
            this.tag = tag;
        }

        public static boolean isAndroidAvailable() {
            return ANDROID_AVAILABLE;
        }

        @Override
        public void log(Level level, String msg) {
            if (level == Level.OFF) {
                return;
            }
            Log.println(toAndroidPriority(level), tag, msg);
        }

        @Override
        public void logThrowable(Level level, String msg, Throwable ex) {
            if (level == Level.OFF) {
                return;
            }
            Log.println(toAndroidPriority(level), tag, msg + "\n"
                    + Log.getStackTraceString(ex));
        }

        /**
         * Maps by Level.intValue thresholds. FINER (400) gives VERBOSE, FINE (500) and CONFIG
         * (700) give DEBUG, INFO (800) gives INFO, WARNING (900) gives WARN, and SEVERE (1000) or
         * higher gives ERROR.
         */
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
