/*
 * Checked exception carrying a numeric code. The message goes both to Exception and to msg, so
 * getMessage and getMsg return the same text.
 */
package com.calsano.comx.bean;

/**
 * 请求失败时交给 RequestCallBack 的错误：错误码与错误信息。
 */
public class ErrorException extends Exception {
    //错误码
    private final int code;
    //错误信息
    private final String msg;

    public ErrorException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
