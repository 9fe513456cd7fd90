package com.calsano.comx.login.callback;

/**
 * 刷新完成监听
 */
public interface RefreshListener {

    /**
     * 刷新完成
     */
    void onFinish();
}
