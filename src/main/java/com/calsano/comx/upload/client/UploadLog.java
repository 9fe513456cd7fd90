/*
 * Each method forwards tag and message unchanged to DmLog at the matching level; the Alt variants
 * read the shared flag on every call, so a change applies from the next line.
 */
package com.calsano.comx.upload.client;

import com.calsano.comx.utils.log.DmLog;

/**
 * 文件相关日志统一封装
 * debugAlt、errorAlt 为调试日志，只在 enabled(initOss 的调试开关)打开时输出，
 * 其内容可能含配置详情；debug、error 始终输出。
 */
public class UploadLog {
    /**
     * Public and static, shared by all callers; while false, Alt lines are dropped entirely.
     */
    public static boolean enabled = false;

    public static void debug(String tag, String msg) {
        DmLog.debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        DmLog.error(tag, msg);
    }

    public static void debugAlt(String tag, String msg) {
        if (enabled) {
            DmLog.debug(tag, msg);
        }
    }

    public static void errorAlt(String tag, String msg) {
        if (enabled) {
            DmLog.error(tag, msg);
        }
    }
}
