/*
 * Supplies a Feign request interceptor that puts a service token, issued for the fixed identity
 * INTERNAL-SERVICE, into the Authorization header of each outgoing call. The token is cached in
 * static fields and reissued once half its lifetime has passed.
 */
package cn.selvatia.web.security;

import feign.RequestInterceptor;

import java.time.LocalDateTime;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 内部调用Jwt配置
 */
@Configuration
public class FeignJwtConfiguration {

    /**
     * 系统服务编号
     */
    private static final String SYSTEM_SERVICE_ID = "INTERNAL-SERVICE";

    /**
     * 系统服务身份令牌
     * 内部服务调用Feign使用此令牌
     * 如果JWT超过一半的有效时间即重新生成
     */
    private static String jwt;

    /**
     * 最后一次生成Jwt的时间
     */
    private static LocalDateTime lastChange = LocalDateTime.MIN;

    /**
     * 获取Jwt
     * 判断是否需要重新生成Jwt
     *
     * @return Jwt
     */
    private static String getJwt() {
        // With a 20-minute expiry the token is reused for 10 minutes. Because lastChange starts at
        // LocalDateTime.MIN, the first call always creates a token.
        int changeMinutes = TokenUtils.getExpireMinutes() / 2;
        if (lastChange.plusMinutes(changeMinutes).isBefore(LocalDateTime.now())) {
            JwtUser user = new JwtUser(SYSTEM_SERVICE_ID, SYSTEM_SERVICE_ID, null, null);
            jwt = TokenUtils.createUserToken(user);
            lastChange = LocalDateTime.now();
        }
        return jwt;
    }

    /**
     * 定义每次系统调用自动加入Jwt
     *
     * @return 请求拦截器
     */
    @Bean
    public RequestInterceptor basicAuthRequestInterceptor() {
        return (template) -> {
            template.header("Authorization", getJwt());
        };
    }
}
