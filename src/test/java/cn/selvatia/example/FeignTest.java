package cn.selvatia.example;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Checks both Feign clients: the service client reaches /me as an internal service identity, while
 * the user client reaches it as the calling user.
 */
class FeignTest extends ServiceTest {

    @Test
    void serviceClientCallsAsInternalService() {
        assertThat(get("/feign/service", String.class, "Authorization", aliceToken()).getBody()).isEqualTo("INTERNAL-SERVICE");
    }

    @Test
    void userClientCarriesCallersAuthorizationOn() {
        assertThat(get("/feign/user", String.class, "Authorization", aliceToken()).getBody()).isEqualTo("alice");

        // A token sent only as a query parameter is accepted by /me directly, yet here the
        // forwarded call fails and the outer request answers 500.
        assertThat(get("/feign/user?Authorization=" + aliceToken(), String.class).getStatusCode())
                .isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
