package cn.selvatia.example;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Checks that exceptions from controller methods come back as JSON with status, error, message,
 * path and timestamp, keeping the exception's HTTP status.
 */
class ExceptionHandlerTest extends ServiceTest {

    @Test
    void exceptionsBecomeJson() {
        ResponseEntity<Map> notFound = get("/missing", Map.class, "Authorization", aliceToken());
        assertThat(notFound.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(notFound.getBody()).containsEntry("status", 404).containsEntry("error", "NOT_FOUND")
                .containsEntry("message", "404 NOT_FOUND").containsEntry("path", "/missing").containsKey("timestamp");

        // A plain IllegalStateException maps to 500, and the reply message is the @LoggingMethod
        // label followed by 失败, not the exception's own text.
        ResponseEntity<Map> failed = get("/orders?id=-1&tags=a", Map.class, "Authorization", aliceToken());
        assertThat(failed.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(failed.getBody()).containsEntry("status", 500).containsEntry("message", "查询订单失败")
                .containsEntry("path", "/orders");
    }
}
