package com.calsano.comx.login.umeng;

/**
 * 一键登录授权页常量
 */
public class Constant {

    /**
     * 授权页样式
     */
    public enum UI_TYPE {
        //全屏竖屏
        FULL_PORT
    }
}
