/*
 * Registers a Feign request interceptor that copies the current user name into the Authorization
 * header of outgoing Feign calls, so downstream services see the same user.
 */
package cn.selvatia.web.security;

import feign.RequestInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

@Configuration
public class FeignUserContextConfiguration {

    @Bean
    public RequestInterceptor basicAuthRequestInterceptor() {
        return template -> {
            String userName = LoginUserUtils.getLoginUserName();
            // No header is added when the incoming request had none, and the value forwarded is
            // the URL-decoded name, not the raw header.
            if (!StringUtils.isEmpty(userName)) {
                template.header("Authorization", userName);
            }
        };
    }

}
