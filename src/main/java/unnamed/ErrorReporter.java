/*
 * Builds an error record tagged with the failing object's class name, passes it to the
 * ErrorHandler in that object's public mErrors field, then prints the message. Any exception along
 * the way is caught and only its stack trace is printed.
 */
package unnamed;

import java.io.Serializable;

/**
 * 错误信息
 */
public class ErrorReporter implements Serializable {
    public static final long serialVersionUID = 1L;
    /**
     * 对象标识是用来标识是那个对象所发生的错误
     */
    public String objectTag;

    /**
     * 错误处理的简化模式；
     */
    public static void reportError(Object obj, String msg) {
        printErrorDetail(obj, "", msg, "1", "23");
    }

    /**
     * 最简单错误处理模式
     */
    public static void printErrorDetail(Object obj, String errorCode,
                                        String errorMsg, String errorLevel, String moduleFlag) {
        try {
            ErrorReporter error = new ErrorReporter();

            //获取对象的类名
            error.objectTag = ClassNameUtil.getClassName(obj);

            errorMsg.trim();

            // getField finds only a public field, inherited ones included; if mErrors is absent or
            // null, the exception skips the println below.
            ErrorHandler errors = (ErrorHandler) obj.getClass()
                    .getField("mErrors").get(obj);
            errors.handle(error);
            System.out.println("\n在（" + error.objectTag + "）中抛出如下错误：" + errorMsg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
