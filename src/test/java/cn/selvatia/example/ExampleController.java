/*
 * Endpoints the tests call. /me echoes the token user's username, /orders is a logged business
 * call that fails on a negative id, and /missing always answers with a client error. The two
 * /feign paths call /me on this same server through Feign clients that differ only in their
 * configuration. The clients' URL uses the port the server picked, which exists only after
 * startup.
 */
package cn.selvatia.example;

import cn.selvatia.web.logging.LoggingMethod;
import cn.selvatia.web.logging.LoggingParam;
import cn.selvatia.web.security.FeignJwtConfiguration;
import cn.selvatia.web.security.FeignUserContextConfiguration;
import cn.selvatia.web.security.JwtUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

/**
 * 示例接口
 */
@RestController
public class ExampleController {

    @FeignClient(name = "service", url = "http://localhost:${local.server.port}", configuration = FeignJwtConfiguration.class)
    public interface ServiceClient {
        @GetMapping("/me")
        String me();
    }

    /**
     * Same target as ServiceClient, but its configuration passes on the current caller's
     * credentials, so /me sees the calling user.
     */
    @FeignClient(name = "user", url = "http://localhost:${local.server.port}", configuration = FeignUserContextConfiguration.class)
    public interface UserClient {
        @GetMapping("/me")
        String me();
    }

    /**
     * Bound from query parameters, so ?id=5 sets id to 5; without an id it stays 0.
     */
    public static class Order {

        private long id;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

    /**
     * 客户端在服务启动后才有端口，故首次调用时创建
     */
    @Lazy
    @Autowired
    private ServiceClient serviceClient;

    @Lazy
    @Autowired
    private UserClient userClient;

    @GetMapping("/me")
    public String me(@AuthenticationPrincipal JwtUser user) {
        return user.getUsername();
    }

    @GetMapping("/orders")
    @LoggingMethod("查询订单")
    public String orders(@LoggingParam(value = "订单", field = "id") Order order,
                         @LoggingParam("标签") @RequestParam List<String> tags) {
        // An id of 0 passes and only a negative id fails, with a cause, so the logged reason lists
        // both messages.
        if (order.getId() < 0) {
            throw new IllegalStateException("订单不存在", new IllegalArgumentException("订单号无效"));
        }
        return "ok";
    }

    @GetMapping("/missing")
    public String missing() {
        // Lets the tests see how a thrown 404 reaches the client.
        throw new HttpClientErrorException(HttpStatus.NOT_FOUND);
    }

    @GetMapping("/feign/service")
    public String feignService() {
        return serviceClient.me();
    }

    @GetMapping("/feign/user")
    public String feignUser() {
        return userClient.me();
    }
}
