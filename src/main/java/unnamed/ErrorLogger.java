/*
 * Writes device information and a message, joined by one space, as one log line.
 */
package unnamed;

/** 记录录制出错信息（设备信息 + 错误）到日志文件 */
public class ErrorLogger {
    public static void log(String deviceInfo, String msg) {
        LogWriter.write(deviceInfo + " " + msg);
    }
}
