/*
 * Runtime exception carrying a server error code and message; the two-argument constructor keeps
 * the message as given and records the code.
 */
package com.calsano.comx.net.exception;

/**
 * 服务器返回数据的时候，重新定制一个异常类
 */
public class ApiException extends RuntimeException {

    //我们需要去判断请求的错误码
    private int code;

    public ApiException(int code, String message) {
        this(getApiExceptionMessage(code, message));
        // Assigned after the chained constructor has run; the single-argument constructor leaves
        // code at 0.
        this.code = code;
    }

    public ApiException(String message) {
        super(message);
    }

    /**
     * 返回服务器传递过来的错误信息，目前不按错误码转换
     */
    private static String getApiExceptionMessage(int code, String originMessage) {
        return originMessage;
    }
}
