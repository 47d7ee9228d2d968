/*
 * Finds a request's client address, preferring the proxy header over the socket peer.
 */
package cn.selvatia.web.security;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * Http请求工具
 */
public class HttpServletRequestUtils {

    /**
     * 获取客户端IP地址
     * 经过代理时取X-Forwarded-For的第一个地址
     *
     * @param request 请求
     * @return 客户端IP地址
     */
    public static String getIpAddress(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.hasText(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
