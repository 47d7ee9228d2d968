package cn.selvatia.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.selvatia.web.security.JwtUser;
import cn.selvatia.web.security.TokenUtils;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Checks token creation and verification. User tokens round-trip username, name and authorities,
 * and code tokens round-trip their text. Expired tokens, wrongly signed tokens and an unconfigured
 * context all fail.
 */
class TokenTest extends ServiceTest {

    /**
     * The expiry is read through a static getter but changed through the bean, so this instance is
     * needed.
     */
    @Autowired
    TokenUtils tokenUtils;

    @Test
    void tokensCarryUserAndCode() {
        JwtUser user = TokenUtils.verifyUserToken(aliceToken());
        assertThat(user.getUsername()).isEqualTo("alice");
        assertThat(user.getName()).isEqualTo("Alice");
        assertThat(user.getAuthorities()).extracting("authority").containsExactly("ROLE_USER");

        assertThat(TokenUtils.verifyCodeToken(TokenUtils.createCodeToken("a7Kx"))).isEqualTo("a7Kx");
    }

    @Test
    void refusesExpiredAndForeignTokensAndReadsFirstOfSeveral() {
        int expireMinutes = TokenUtils.getExpireMinutes();
        // A negative expiry issues a token that is already expired. The finally block restores the
        // old value so later tests in the same cached context still get valid tokens.
        tokenUtils.setExpireMinutes(-1);
        String expired;
        try {
            expired = aliceToken();
        } finally {
            tokenUtils.setExpireMinutes(expireMinutes);
        }
        assertThatThrownBy(() -> TokenUtils.verifyUserToken(expired))
                .isInstanceOf(HttpClientErrorException.class).hasMessageStartingWith("401 会话已过期");

        // A well-formed token signed with a different key, so it fails at signature verification.
        String foreign = Jwts.builder().claim("user", "{}")
                .signWith(SignatureAlgorithm.HS256, "another-key-1234".getBytes()).compact();
        assertThatThrownBy(() -> TokenUtils.verifyUserToken(foreign))
                .isInstanceOf(HttpClientErrorException.class).hasMessageStartingWith("401 JWT验签失败");

        // With several comma-separated tokens only the first is verified, so the bad second one is
        // ignored.
        assertThat(TokenUtils.verifyUserToken(aliceToken() + "," + foreign).getUsername()).isEqualTo("alice");
    }

    @Test
    void keyMustBeConfigured() {
        // A context holding only TokenUtils and placeholder resolution, without the test's
        // property files, must fail to start.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(PropertyPlaceholderAutoConfiguration.class))
                .withUserConfiguration(TokenUtils.class)
                .run(context -> assertThat(context).hasFailed());
    }
}
