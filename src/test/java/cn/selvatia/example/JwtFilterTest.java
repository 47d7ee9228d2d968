package cn.selvatia.example;

import static org.assertj.core.api.Assertions.assertThat;

import cn.selvatia.web.security.JwtUser;
import cn.selvatia.web.security.TokenUtils;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Checks the request filter. A valid token makes the request run as its user, and the reply
 * carries a fresh token plus its expiry time.
 */
class JwtFilterTest extends ServiceTest {

    @Test
    void requestRunsAsTokenUserAndGetsFreshToken() {
        // Each reply carries a new token in the same header, and its expiry in
        // Authorization-Expire as "yyyy-MM-dd HH:mm:ss".
        ResponseEntity<String> response = get("/me", String.class, "Authorization", aliceToken());
        assertThat(response.getBody()).isEqualTo("alice");
        String fresh = response.getHeaders().getFirst("Authorization");
        assertThat(TokenUtils.verifyUserToken(fresh).getUsername()).isEqualTo("alice");
        assertThat(response.getHeaders().getFirst("Authorization-Expire")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");

        // The token is also read from a query parameter of the same name.
        assertThat(get("/me?Authorization=" + aliceToken(), String.class).getBody()).isEqualTo("alice");
    }

    @Test
    void refusesMissingBadAndRebound() {
        // No token or an unparseable one gives 403, while a valid token from the wrong address
        // gives 401 with a JSON body.
        assertThat(get("/me", String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(get("/me", String.class, "Authorization", "not-a-token").getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);

        String bound = TokenUtils.createUserToken(new JwtUser("bob", "Bob", "192.0.2.7", null));
        ResponseEntity<Map> rebound = get("/me", Map.class, "Authorization", bound);
        assertThat(rebound.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(rebound.getBody()).containsEntry("error", "客户端IP地址已变更");
        assertThat(get("/me", String.class, "Authorization", bound, "X-Forwarded-For", "192.0.2.7, 10.0.0.1").getBody())
                .isEqualTo("bob");

        // A preflight OPTIONS request passes without any token.
        assertThat(rest.exchange("/me", HttpMethod.OPTIONS, null, String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
    }
}
