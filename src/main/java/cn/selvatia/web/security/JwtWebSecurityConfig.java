/*
 * Sets up stateless Spring Security in which every request except OPTIONS must be authenticated,
 * with JwtFilter supplying the authentication. The configuration is conditional on no ConfigFlag
 * bean being present when its condition is evaluated, and it declares such a bean itself.
 */
package cn.selvatia.web.security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Processed only while no ConfigFlag bean is defined, so declaring one turns off this JWT security
 * setup.
 */
@Configuration
@EnableWebSecurity
@ConditionalOnMissingBean(JwtWebSecurityConfig.ConfigFlag.class)
public class JwtWebSecurityConfig extends WebSecurityConfigurerAdapter {

    /**
     * SLF4J
     */
    private static final Logger log = LoggerFactory.getLogger(JwtWebSecurityConfig.class);

    /**
     * The filter instance is registered by component scanning and inserted into the security chain
     * in configure.
     */
    @Autowired
    private JwtFilter jwtFilter;

    /**
     * 生成配置标识以启动Jwt认证
     * 如果应用中存在Bean则关闭Jwt的Security
     *
     * @return JwtWebSecurityConfig Flag
     */
    @Bean
    public ConfigFlag getJwtWebSecurityConfigFlag() {
        return new ConfigFlag();
    }

    /**
     * Defines the HTTP rules and the position of the JWT filter in the Spring Security filter
     * chain.
     */
    @Override
    protected void configure(HttpSecurity httpSecurity) throws Exception {
        // CSRF protection is off and no HTTP session is created, so each request must carry its
        // own token. OPTIONS requests to any path are let through without a token, and every other
        // path requires authentication.
        httpSecurity.csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                // 使用Jwt不需要SESSION
                .and().authorizeRequests()
                .antMatchers(HttpMethod.OPTIONS, "/**").permitAll().antMatchers("/**").authenticated();
        // Placing JwtFilter after the form-login filter fills the security context from the token
        // before authorization checks run.
        httpSecurity.addFilterAfter(jwtFilter, UsernamePasswordAuthenticationFilter.class);
        log.info("JWT Web Spring Security configured");
    }

    /**
     * An empty marker type whose presence as a bean acts as the switch for this configuration.
     */
    public static class ConfigFlag {
    }
}
