/*
 * Authenticates a request from a JWT when no authentication is already present. The token is read
 * from a configurable header, falling back to a request parameter of the same name. A valid token
 * whose recorded IP matches the caller becomes the security context's authentication. A freshly
 * issued token and its expiry time are then sent back in response headers. Token errors raised as
 * HttpClientErrorException are handed to the handler exception resolver and stop the chain.
 */
package cn.selvatia.web.security;

import cn.selvatia.core.util.DateUtils;

import java.io.IOException;
import java.time.LocalDateTime;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.HandlerExceptionResolver;

/**
 * JWT认证过滤器
 */
@Component
public class JwtFilter extends OncePerRequestFilter {

    /**
     * SLF4J
     */
    private static final Logger log = LoggerFactory.getLogger(JwtFilter.class);

    /**
     * Http Header Authorization 用户令牌字段名（含后缀）
     */
    private String authorizationHeader = "Authorization";

    /**
     * 认证失败交由异常处理返回
     */
    @Autowired
    @Qualifier("handlerExceptionResolver")
    private HandlerExceptionResolver handlerExceptionResolver;

    /**
     * <p>
     * --
     * selvatia.web.security.jwt.suffix=-Admin
     * </p>
     *
     * <p>
     * 注入令牌字段后缀配置
     * </p>
     *
     * @param authorizationSuffix Http Header Authorization 用户令牌字段后缀
     */
    @Value("${selvatia.web.security.jwt.suffix:}")
    public void setAuthorizationSuffix(final String authorizationSuffix) {
        // The suffix defaults to empty, so the header is plain Authorization. With suffix -Admin,
        // the filter reads and writes Authorization-Admin instead.
        this.authorizationHeader = "Authorization" + authorizationSuffix;
        log.info("Set JWT Filter Header Property Suffix：" + this.authorizationHeader);
    }

    /**
     * Filter Functions
     */
    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain chain) throws ServletException, IOException {
        // Skips all token work when an earlier filter has already authenticated the request. The
        // chain still continues at the end.
        if (SecurityContextHolder.getContext().getAuthentication() == null) {
            /**
             * 获取用户身份令牌
             * 身份令牌优先从Header信息中获取，
             * 其次从请求参数获取
             * 并判断请求IP与令牌记录是否一致
             */
            String jwtStr = request.getHeader(authorizationHeader);
            // A blank or missing header falls back to a query or form parameter with the same
            // name.
            if (StringUtils.isEmpty(jwtStr)) {
                jwtStr = request.getParameter(authorizationHeader);
            }
            // Requests without any token pass through unauthenticated, leaving access decisions to
            // the security configuration.
            if (!StringUtils.isEmpty(jwtStr)) {
                JwtUser user;
                try {
                    user = TokenUtils.verifyUserToken(jwtStr);
                    // The IP check applies only to tokens that carry an IP. Tokens without one,
                    // such as those issued with a null IP, are accepted from any address.
                    if (!StringUtils.isEmpty(user.getIp())
                            && !user.getIp().equals(HttpServletRequestUtils.getIpAddress(request))) {
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "客户端IP地址已变更");
                    }
                } catch (HttpClientErrorException e) {
                    // Expired, badly signed or IP-mismatched tokens are turned into an error
                    // response by the resolver. Returning here means the rest of the chain is not
                    // invoked.
                    handlerExceptionResolver.resolveException(request, response, null, e);
                    return;
                }
                // The credentials slot is null because the verified token itself is the proof. The
                // JwtUser's authorities become the granted authorities.
                UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
                token.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
                SecurityContextHolder.getContext().setAuthentication(token);

                /**
                 * 请求认证完成后重新生成JWT
                 */
                jwtStr = TokenUtils.createUserToken(user);

                /**
                 * 通过响应Header返回新令牌及其过期时间
                 */
                response.addHeader(authorizationHeader, jwtStr);
                // The expiry header name is the token header plus -Expire, e.g.
                // Authorization-Expire. Its value is the current time plus the configured minutes,
                // formatted as yyyy-MM-dd HH:mm:ss.
                response.addHeader(authorizationHeader + "-Expire",
                        DateUtils.toString(LocalDateTime.now().plusMinutes(TokenUtils.getExpireMinutes()), "yyyy-MM-dd HH:mm:ss"));
            }
        }
        chain.doFilter(request, response);
    }
}
