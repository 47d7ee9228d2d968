/*
 * Servlet filter that puts the current user name, taken from the Authorization header, into the
 * SLF4J MDC under selvatia-user before passing the request on, so log lines written while handling
 * the request can include that user.
 */
package cn.selvatia.web.logging;

import cn.selvatia.web.security.LoginUserUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;

import org.slf4j.MDC;

@WebFilter(filterName = "LoggingMdcFilter")
public class LoggingMdcFilter implements Filter {
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {

        // This relies on RequestContextHolder holding this request for the current thread, as
        // LoginUserUtils requires.
        MDC.put("selvatia-user", LoginUserUtils.getLoginUserName());
        filterChain.doFilter(servletRequest, servletResponse);
    }

}
