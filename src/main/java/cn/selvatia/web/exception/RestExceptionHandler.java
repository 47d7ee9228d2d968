/*
 * Turns any exception that escapes a servlet-based controller into an ExceptionResponse body with
 * a matching HTTP status, and applies only when HttpServlet is on the classpath. A
 * HttpStatusCodeException keeps its own status code and status text, while any other exception
 * becomes a 500 with its message as the error.
 */
package cn.selvatia.web.exception;

import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.HttpStatusCodeException;

@ControllerAdvice
@ConditionalOnClass(HttpServlet.class)
public class RestExceptionHandler {

    private static final Logger log = Logger.getLogger(RestExceptionHandler.class.getName());

    /**
     * 处理 异常，并统一封装
     */
    @ExceptionHandler(value = Exception.class)
    @ResponseBody
    public ExceptionResponse defaultExceptionHandler(HttpServletRequest req, HttpServletResponse resp, Exception ex) {
        ex.printStackTrace();
        ExceptionResponse response = new ExceptionResponse();
        response.setTimestamp(new Date());
        response.setPath(req.getRequestURI());
        // A failed downstream RestTemplate call, for example a 404, is reported as 404 with that
        // response's status text rather than as 500.
        if (ex instanceof HttpStatusCodeException) {
            response.setStatus(((HttpStatusCodeException) ex).getRawStatusCode());
            response.setError(((HttpStatusCodeException) ex).getStatusText());
        } else {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            // The message may be null, which leaves both the error and message fields null.
            response.setError(ex.getMessage());
        }

        response.setMessage(ex.getMessage());
        // The chosen code is copied onto the real response so the HTTP status line matches the
        // status field in the body.
        resp.setStatus(response.getStatus());
        return response;
    }

}
