/*
 * Per-request callback: typed data on success, or an ErrorException otherwise.
 */
package com.calsano.comx.bean;

/**
 * 单次请求的结果回调。
 */
public interface RequestCallBack<T> {

    void onSuccess(T data);

    void onError(ErrorException error);
}
