/*
 * Shared base for tests. It starts the example application on a random port, once per distinct
 * configuration, and calls it over HTTP through TestRestTemplate. A helper mints a token for alice
 * that is not bound to any address.
 */
package cn.selvatia.example;

import cn.selvatia.web.security.JwtUser;
import cn.selvatia.web.security.TokenUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * 启动示例服务，经HTTP调用其接口
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class ServiceTest {

    @Autowired
    TestRestTemplate rest;

    static String aliceToken() {
        return TokenUtils.createUserToken(new JwtUser("alice", "Alice", null, AuthorityUtils.createAuthorityList("ROLE_USER")));
    }

    <T> ResponseEntity<T> get(String path, Class<T> type, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Headers come as name, value pairs: ("Authorization", t, "X-Forwarded-For", ip) adds two
        // headers. An odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.add(headers[i], headers[i + 1]);
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(httpHeaders), type);
    }
}
