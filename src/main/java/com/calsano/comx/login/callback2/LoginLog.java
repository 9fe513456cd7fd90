/*
 * Static logging facade for login code: trace and debug both go to DmLog.debug and error goes to
 * DmLog.error, with tag and message passed unchanged.
 */
package com.calsano.comx.login.callback2;

import com.calsano.comx.utils.log.DmLog;

/**
 * 登录相关日志统一封装
 */
public class LoginLog {
    public static boolean enabled = true;

    /**
     * Trace
     */
    public static void trace(String tag, String msg) {
        DmLog.debug(tag, msg);
    }

    /**
     * Debug
     */
    public static void debug(String tag, String msg) {
        DmLog.debug(tag, msg);
    }

    /**
     * Error
     */
    public static void error(String tag, String msg) {
        DmLog.error(tag, msg);
    }
}
