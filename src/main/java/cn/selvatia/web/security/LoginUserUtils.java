/*
 * Reads the current user name from the Authorization header of the request bound to the calling
 * thread, URL-decoded as UTF-8.
 */
package cn.selvatia.web.security;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class LoginUserUtils {

    public static String getLoginUserName() {
        // requireNonNull throws NullPointerException when no request is bound to this thread, for
        // example in a background task.
        HttpServletRequest request = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();
        String encoded = request.getHeader("Authorization");
        if (encoded == null) {
            return null;
        }
        // A header of zhang%20san returns zhang san, and a malformed escape makes URLDecoder throw
        // IllegalArgumentException.
        return URLDecoder.decode(encoded, StandardCharsets.UTF_8);
    }

}
