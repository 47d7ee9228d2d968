/*
 * Mutable bean for an error reply holding the time, the numeric HTTP status, a short error text, a
 * message and the request path. A JSON mapper reads and writes its getters and setters, so
 * renaming one renames the JSON key.
 */
package cn.selvatia.web.exception;

import java.util.Date;

/**
 * 异常响应内容
 */
public class ExceptionResponse {

    private Date timestamp;

    /**
     * Numeric HTTP status code, such as 404, rather than the status name.
     */
    private int status;

    private String error;

    private String message;

    private String path;

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
