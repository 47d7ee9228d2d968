/*
 * Turns a throwable into text: one method gives the full printed stack trace, and the other walks
 * the cause chain outermost first and joins each non-null message with "；".
 */
package cn.selvatia.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringJoiner;

/**
 * 异常工具
 */
public class ExceptionUtils {

    /**
     * 获取异常堆栈文字
     *
     * @param e 异常
     * @return 堆栈文字
     */
    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * 获取异常及其各层原因的消息
     *
     * @param e 异常
     * @return 以；连接的消息
     */
    public static String getFullMessage(Throwable e) {
        StringJoiner messages = new StringJoiner("；");
        // Example: an exception "a", caused by one with a null message, which is caused by "b",
        // yields "a；b"; a chain with no messages yields an empty string.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t.getMessage() != null) {
                messages.add(t.getMessage());
            }
        }
        return messages.toString();
    }
}
