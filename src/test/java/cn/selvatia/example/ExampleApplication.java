/*
 * Test-side Spring Boot application that loads the library's web package the way a business
 * service would, with Feign clients enabled. The component scan skips the two Feign configuration
 * classes, so each applies only to the client that names it rather than to every client. The
 * servlet scan registers the library's servlet components. At startup it logs a token for a sample
 * user, since this service has no login of its own.
 */
package cn.selvatia.example;

import cn.selvatia.web.security.FeignJwtConfiguration;
import cn.selvatia.web.security.FeignUserContextConfiguration;
import cn.selvatia.web.security.JwtUser;
import cn.selvatia.web.security.TokenUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * 示例服务：按业务服务的方式加载本库
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@ComponentScan(basePackages = {"cn.selvatia.web", "cn.selvatia.example"}, excludeFilters = @ComponentScan.Filter(
        type = FilterType.ASSIGNABLE_TYPE, classes = {FeignJwtConfiguration.class, FeignUserContextConfiguration.class}))
@ServletComponentScan("cn.selvatia.web")
@EnableFeignClients
public class ExampleApplication {

    private static final Logger log = LoggerFactory.getLogger(ExampleApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * 登录由其他服务负责，启动时给用户alice一个令牌
     */
    @Bean
    public ApplicationRunner firstToken() {
        // The ip is null, so the logged token is not tied to a client address and works from any
        // host.
        return args -> log.info("alice的令牌：" + TokenUtils.createUserToken(
                new JwtUser("alice", "Alice", null, AuthorityUtils.createAuthorityList("ROLE_USER"))));
    }
}
