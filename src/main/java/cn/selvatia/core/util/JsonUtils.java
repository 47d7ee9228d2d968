/*
 * Converts objects to and from JSON through one shared Jackson mapper with default settings. Both
 * methods rethrow Jackson's checked processing errors as unchecked RuntimeExceptions that keep the
 * original as cause.
 */
package cn.selvatia.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具
 */
public class JsonUtils {

    /**
     * One mapper serves every call from every thread; Jackson mappers are thread-safe once
     * configured, so it must not be reconfigured after first use.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 对象转JSON
     *
     * @param obj 对象
     * @return JSON字符串
     */
    public static String encode(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("JSON编码错误", e);
        }
    }

    /**
     * JSON转对象，读完一个值即止
     *
     * @param json   JSON字符串
     * @param aClass 对象类型
     * @return 对象
     */
    public static <T> T decode(String json, Class<T> aClass) {
        try {
            return MAPPER.readValue(json, aClass);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("JSON解码错误", e);
        }
    }
}
