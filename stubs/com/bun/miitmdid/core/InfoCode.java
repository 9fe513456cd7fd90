// Plain stand-in of the MSA OAID SDK's InfoCode (MSA oaid_sdk, served by no registry here).
package com.bun.miitmdid.core;

/** InitSdk answer codes (OaidHelper.initSdk names each one). */
public class InfoCode {

    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_INFO_RESULT_DELAY = 1008614;
    static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
}
