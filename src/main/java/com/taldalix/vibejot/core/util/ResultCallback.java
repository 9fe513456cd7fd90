/*
 * Reports one of two outcomes: onSuccess without data, or onFail with an integer code and message.
 */
package com.taldalix.vibejot.core.util;

public interface ResultCallback {
    void onSuccess();

    void onFail(int code, String message);
}
