/*
 * Callback that reports one result as a single success-or-failure boolean.
 */
package com.calsano.comx.listener;

public interface InitCallBack {
    void onResult(boolean isSuccess);
}
