package com.calsano.comx.login.callback;

/**
 * 发送验证码监听
 */
public interface SendCodeListener {

    /**
     * 发送成功
     */
    void onSuccess();

    /**
     * 发送失败
     */
    void onFail(String errorCode, String errorMsg);
}
