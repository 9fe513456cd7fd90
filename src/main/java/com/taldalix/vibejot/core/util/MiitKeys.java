/*
 * Holds the string keys that name device identifiers and the app session id; the fields are
 * public, static and not final, so any caller can reassign them.
 */
package com.taldalix.vibejot.core.util;

/**
 * 设备信息
 */

public class MiitKeys {
    public static String oaidKey = "miitOaid";
    public static String udidKey = "miitUdid";
    public static String androidIdKey = "miitAndroidID";
    public static String realAndroidIdKey = "miitRealAndroidID";
    public static String startUdidKey = "miitStartUdid";
    // app session_id
    public static String sessionIdKey = "dm_app_session_id";
}
