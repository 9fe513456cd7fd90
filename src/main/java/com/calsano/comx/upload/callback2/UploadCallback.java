/*
 * A single-method callback with no arguments, signalling that the work it was passed to has
 * finished.
 */
package com.calsano.comx.upload.callback2;

public interface UploadCallback {

    void onFinished();
}
