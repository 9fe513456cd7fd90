/*
 * Callback that receives one boolean flag when the request succeeds.
 */
package com.calsano.comx.listener;

public interface FeedbackStateCallback {
    void onSuccess(boolean isObserver);
}
