package com.calsano.comx.login.umeng;

/**
 * 验证页面配置接口
 */
public interface AuthPageConfig {

    /**
     * 配置页面样式
     */
    void configAuthPage();

    /**
     * 页面返回要做的处理
     */
    void onResume();

    /**
     * 释放资源
     */
    void release();
}
