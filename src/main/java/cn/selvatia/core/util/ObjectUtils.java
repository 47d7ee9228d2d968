package cn.selvatia.core.util;

import org.springframework.beans.PropertyAccessorFactory;

/**
 * 对象工具
 */
public class ObjectUtils {

    /**
     * 获取对象的属性值
     *
     * @param obj   对象
     * @param field 属性名
     * @return 属性值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Object obj, String field) {
        // field may be a nested property path; the cast is unchecked, so a wrong T fails at the
        // caller.
        return (T) PropertyAccessorFactory.forBeanPropertyAccess(obj).getPropertyValue(field);
    }
}
