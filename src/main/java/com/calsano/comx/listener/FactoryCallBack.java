/*
 * Callback with two argument-free outcomes, an error and a success.
 */
package com.calsano.comx.listener;

public interface FactoryCallBack {

    /**
     *  onError：获取实例对象失败
     */
    void onError();

    /**
     *  onSuccess:获取实例对象成功
     */
    void onSuccess();
}
