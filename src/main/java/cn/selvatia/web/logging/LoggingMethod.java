/*
 * Method annotation kept at runtime so it can be read by reflection, with an optional value that
 * defaults to the empty string.
 */
package cn.selvatia.web.logging;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日志方法注解
 **/
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface LoggingMethod {

    String value() default "";

}
