package cn.selvatia.core.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 按格式输出时间
     *
     * @param dateTime 时间
     * @param pattern  格式，如yyyy-MM-dd HH:mm:ss
     * @return 时间文字
     */
    public static String toString(LocalDateTime dateTime, String pattern) {
        // A new formatter is built on each call; an invalid pattern throws
        // IllegalArgumentException.
        return DateTimeFormatter.ofPattern(pattern).format(dateTime);
    }
}
