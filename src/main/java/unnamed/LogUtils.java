/*
 * Formats a tagged message and sends it to each output LogConfig enables, and to LogWriter
 * unconditionally.
 */
package unnamed;

public class LogUtils {

    public static String format(String tag, String msg) {
        // A null message becomes empty, so format("A", null) gives "[A]: "; a null tag returns the
        // bare message.
        if (tag == null) return msg == null ?  "" : msg;
        return String.format("[%s]: %s", tag, msg == null ? "" : msg);
    }

    public static void log(String tag, String msg) {
        String str = format(tag, msg);
        if (LogConfig.getInstance().isLogEnabled())
            LogUtil2.log(LogConfig.getInstance().getTag(), str);
        if (LogConfig.getInstance().isDebugEnabled())
            LogUtil2.debug("=====str", str);
        LogWriter.write(str);
    }
}
