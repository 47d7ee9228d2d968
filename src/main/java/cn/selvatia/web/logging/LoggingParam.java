/*
 * Parameter annotation kept at runtime for reflective reading, with an optional value and field
 * name that both default to the empty string.
 */
package cn.selvatia.web.logging;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日志参数注解
 **/
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface LoggingParam {

    String value() default "";

    /**
     * 字段名
     */
    String field() default "";

}
