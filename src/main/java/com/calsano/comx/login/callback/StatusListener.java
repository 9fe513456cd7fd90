package com.calsano.comx.login.callback;

/**
 * 状态回调
 */
public interface StatusListener {

    /**
     * 回调
     *
     * @param isOk 状态
     */
    void onSuccess(boolean isOk);

    /**
     * 失败
     */
    void onFail(String errorCode, String errorMsg);
}
