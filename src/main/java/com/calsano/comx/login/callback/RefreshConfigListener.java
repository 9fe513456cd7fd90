package com.calsano.comx.login.callback;

/**
 * 刷新配置完成监听
 */
public interface RefreshConfigListener {

    /**
     * 刷新配置完成
     */
    void onFinish();
}
