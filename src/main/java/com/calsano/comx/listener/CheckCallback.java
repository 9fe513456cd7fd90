/*
 * Two-outcome callback: failure with an int code and message, or success.
 */
package com.calsano.comx.listener;

public interface CheckCallback {
    void onFail(int errorCode, String errorMsg);

    void onSuccess();
}
