package com.calsano.comx.login.callback;

/**
 * 获取登录token回调
 */
public interface UmTokenCallback {
    /**
     * 获取token成功
     *
     * @param stToken token
     */
    void onSuccess(String stToken);

    /**
     * 获取错误
     */
    void onFail(String errorCode, String errorMsg);

    /**
     * 切换到普通登录
     */
    void changeLogin();
}
