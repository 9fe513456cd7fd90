/*
 * Abstract callback reporting an init outcome: flag, integer code, message.
 */
package com.calsano.comx.login.callback;

public abstract class SyInitListener {

    public abstract void onInit(boolean isOk, int errorCode, String errorMsg);
}
