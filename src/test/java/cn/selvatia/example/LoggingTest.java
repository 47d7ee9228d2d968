package cn.selvatia.example;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class LoggingTest extends ServiceTest {

    @Autowired
    ExampleController controller;

    @Test
    void businessCallsAreLogged(CapturedOutput output) {
        get("/orders?id=5&tags=a,b", String.class, "Authorization", aliceToken());
        // Line layout is "[name(username)  result]", then the method label with its result, then
        // each @LoggingParam as label：value. The order's id field is picked out, and list items
        // are joined with 、.
        assertThat(output).contains("[Alice(alice)  成功] LoggingAspect - 查询订单成功，订单：5，标签：a、b\n");

        get("/orders?id=-5&tags=a", String.class, "Authorization", aliceToken());
        // On failure a reason follows, with the messages of the exception and its causes joined by
        // ；.
        assertThat(output).contains("[Alice(alice)  失败] LoggingAspect - 查询订单失败，订单：-5，标签：a，原因：订单不存在；订单号无效\n");
    }

    @Test
    void callsOutsideRequestsAreLogged(CapturedOutput output) {
        ExampleController.Order order = new ExampleController.Order();
        order.setId(7);
        // Called on the bean directly, with no HTTP request and no user, the call is still logged.
        assertThat(controller.orders(order, List.of("c"))).isEqualTo("ok");
        assertThat(output).contains("LoggingAspect - 查询订单成功，订单：7，标签：c\n");
    }

    @Test
    void requestAuthorizationIsInMdc(CapturedOutput output) {
        String token = aliceToken();
        get("/orders?id=5&tags=a", String.class, "Authorization", token);
        // The MDC holds the raw Authorization value, printed just before the user bracket.
        assertThat(output).contains("[" + token + "] [Alice(alice)");
    }
}
