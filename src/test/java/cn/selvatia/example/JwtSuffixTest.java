package cn.selvatia.example;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.TestPropertySource;

/**
 * With the suffix property set to -Admin, the token header becomes Authorization-Admin in both
 * directions, and the expiry header becomes Authorization-Admin-Expire.
 */
@TestPropertySource(properties = "selvatia.web.security.jwt.suffix=-Admin")
class JwtSuffixTest extends ServiceTest {

    @Test
    void tokenTravelsUnderSuffixedName() {
        ResponseEntity<String> response = get("/me", String.class, "Authorization-Admin", aliceToken());
        assertThat(response.getBody()).isEqualTo("alice");
        assertThat(response.getHeaders()).containsKeys("Authorization-Admin", "Authorization-Admin-Expire");

        // The unsuffixed header is then ignored, so the request counts as having no token and gets
        // 403.
        assertThat(get("/me", String.class, "Authorization", aliceToken()).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }
}
