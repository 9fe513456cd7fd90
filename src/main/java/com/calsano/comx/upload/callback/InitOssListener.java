/*
 * Single callback reporting only whether an initialization step succeeded.
 */
package com.calsano.comx.upload.callback;

public interface InitOssListener {
    void onFinish(boolean isSuccess);
}
