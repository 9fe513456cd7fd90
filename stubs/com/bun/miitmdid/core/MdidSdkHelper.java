// Plain stand-in of the MSA OAID SDK's MdidSdkHelper (MSA oaid_sdk, served by no registry here).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * A device without the OAID service: InitCert accepts any non-empty certificate text, and InitSdk
 * answers the "device not supported" code at once. With an error code the listener is not called;
 * the callers then run their own fallbacks (OaidHelper hands itself an unsupported IdSupplierImpl,
 * OaidPlatformBridge asks the OAID library).
 */
public class MdidSdkHelper {

    public static boolean InitCert(Context context, String cert) {
        return cert != null && cert.trim().length() > 0;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
    }

    public static int InitSdk(Context context, boolean isDebug, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID, IIdentifierListener listener) {
        return InfoCode.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
