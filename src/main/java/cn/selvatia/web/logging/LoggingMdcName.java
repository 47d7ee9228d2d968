/*
 * Holds the MDC key names for business logging: business name, result, exception and extra
 * content.
 */
package cn.selvatia.web.logging;

/**
 * 日志MDC字段名称
 **/
public class LoggingMdcName {

    public final static String BUSINESS_NAME = "BUSINESS_NAME";

    public final static String RESULT = "RESULT";

    public final static String EXCEPTION = "EXCEPTION";

    public final static String CONTENT_EXT = "CONTENT_EXT";

}
