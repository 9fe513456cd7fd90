// Plain stand-in of Umeng one-tap verify's token listener (com.umeng.umsdk:uverify, served by no registry here).
package com.umeng.umverify.listener;

/** Receives the JSON text of a {@link com.umeng.umverify.model.UMTokenRet}. */
public interface UMTokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
