/*
 * Wraps each method carrying the LoggingMethod annotation and builds one audit line from its
 * LoggingParam-annotated arguments, the call's outcome and any extra text left in the MDC.
 * Arguments are rendered before the call runs. While the call runs, the outcome and any failure
 * reason are recorded in the MDC. The finally block adds caller identity and client IP to the MDC,
 * assembles the line, logs it at info level and removes the per-call MDC keys. Every Throwable
 * from the wrapped method is rethrown wrapped in a RuntimeException.
 */
package cn.selvatia.web.logging;

import cn.selvatia.core.util.ExceptionUtils;
import cn.selvatia.core.util.ObjectUtils;
import cn.selvatia.web.security.HttpServletRequestUtils;
import cn.selvatia.web.security.JwtUser;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 日志AOP实现
 * 拦截LoggingMethod方法生成日志
 */
@Aspect
@Configuration
public class LoggingAspect {

    /**
     * SLF4J
     */
    private static final Logger log = LoggerFactory.getLogger(LoggingAspect.class);

    /**
     * 日志拦截切入点
     */
    @Around(value = "@annotation(cn.selvatia.web.logging.LoggingMethod)")
    public Object around(final ProceedingJoinPoint proceedingJoinPoint) {
        // Accumulates segments of the form label：value，. The business name and result are
        // prepended only in the finally block, once the outcome is known.
        StringBuilder logContent = new StringBuilder();
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        Method method = signature.getMethod();
        LoggingMethod methodAnnotation = method.getAnnotation(LoggingMethod.class);
        Parameter[] parameters = method.getParameters();
        // Index i is shared between the Parameter array and getArgs(), so annotations and argument
        // values line up by position. Parameters without LoggingParam are skipped.
        for (int i = 0; i < parameters.length; i++) {
            LoggingParam parameterAnnotation = parameters[i].getDeclaredAnnotation(LoggingParam.class);
            if (!Objects.isNull(parameterAnnotation)) {
                logContent.append(parameterAnnotation.value()).append("：");
                Object paramValue = proceedingJoinPoint.getArgs()[i];
                // Collections are rendered element by element, joined with 、. An empty collection
                // leaves only the label, e.g. 角色：，.
                if (paramValue instanceof Collection) {
                    Collection collectionValue = (Collection) paramValue;
                    if (collectionValue.size() > 0) {
                        for (Object value : collectionValue) {
                            // With a blank field the element itself is appended (its toString, or
                            // null). Otherwise ObjectUtils.getValue extracts the named field from
                            // the element.
                            logContent.append(StringUtils.isEmpty(parameterAnnotation.field()) ? value : ObjectUtils.getValue(value, parameterAnnotation.field()));
                            logContent.append("、");
                        }
                        // Drops the trailing 、 after the last element, so elements a and b become
                        // a、b.
                        logContent.deleteCharAt(logContent.length() - 1);
                    }
                } else {
                    logContent.append(StringUtils.isEmpty(parameterAnnotation.field()) ? paramValue : ObjectUtils.getValue(paramValue, parameterAnnotation.field()));
                }
                logContent.append("，");
            }
        }

        try {
            // Set before proceeding so that a successful call leaves 成功 in place. Returning from
            // inside try still runs the finally block, so the log line is written after the method
            // returns.
            MDC.put(LoggingMdcName.RESULT, "成功");
            return proceedingJoinPoint.proceed();
        } catch (Throwable e) {
            MDC.put(LoggingMdcName.RESULT, "失败");
            // The full stack trace goes into the MDC for the log appender, while only the message
            // text is appended to the readable line.
            MDC.put(LoggingMdcName.EXCEPTION, ExceptionUtils.getStackTrace(e));
            logContent.append("原因：").append(ExceptionUtils.getFullMessage(e)).append("，");
            // The annotation's value names the business action, so a failure of an action labelled
            // 新增用户 surfaces as 新增用户失败, with the original as cause.
            throw new RuntimeException(methodAnnotation.value() + "失败", e);
        } finally {
            // Runs after success and failure alike. The principal counts as a user only when it is
            // a JwtUser.
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            JwtUser user = !Objects.isNull(authentication) && authentication.getPrincipal() instanceof JwtUser
                    ? (JwtUser) authentication.getPrincipal() : null;
            MDC.put(LoggingMdcName.BUSINESS_NAME, methodAnnotation.value());
            // Without a named user, USER_ID is not set, and the client IP is taken from the
            // request context bound to the current thread, if there is one.
            if (Objects.isNull(user) || StringUtils.isEmpty(user.getUsername())) {
                RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
                if (!Objects.isNull(attributes)) {
                    // An empty session id leads to reading the caller's address from the servlet
                    // request. Otherwise this host's own address is recorded, or 获取失败 when it
                    // cannot be resolved.
                    if (StringUtils.isEmpty(attributes.getSessionId())) {
                        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) attributes;
                        HttpServletRequest request = requestAttributes.getRequest();
                        MDC.put("CLIENT_IP", HttpServletRequestUtils.getIpAddress(request));
                    } else {
                        try {
                            MDC.put("CLIENT_IP", InetAddress.getLocalHost().getHostAddress());
                        } catch (UnknownHostException ignored) {
                            MDC.put("CLIENT_IP", "获取失败");
                        }
                    }
                }
            } else {
                // Formats the user as name(username), e.g. 张三(zhangsan), and takes the IP recorded
                // in the token rather than the one from the request.
                MDC.put("USER_ID", String.format("%s(%s)", user.getName(), user.getUsername()));
                MDC.put("CLIENT_IP", user.getIp());
            }
            // Inserts at index 0 in reverse order, so the line reads business name, result, ，,
            // then the parameters: 新增用户成功，姓名：张三，.
            logContent.insert(0, "，").insert(0, MDC.get(LoggingMdcName.RESULT)).insert(0, MDC.get(LoggingMdcName.BUSINESS_NAME));
            if (!StringUtils.isEmpty(MDC.get(LoggingMdcName.CONTENT_EXT))) {
                logContent.append(MDC.get(LoggingMdcName.CONTENT_EXT));
            }
            // Removes the last character, normally the trailing ，, giving 新增用户成功，姓名：张三. When
            // CONTENT_EXT was appended, it is that text's last character that is removed instead.
            logContent.deleteCharAt(logContent.length() - 1);
            log.info(logContent.toString());
            // Clears these per-call keys so they do not carry into later log lines on the same
            // thread.
            Arrays.asList(LoggingMdcName.EXCEPTION, LoggingMdcName.CONTENT_EXT, "USER_ID", "CLIENT_IP").forEach(MDC::remove);
        }
    }
}
