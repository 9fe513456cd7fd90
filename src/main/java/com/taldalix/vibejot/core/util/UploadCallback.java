/*
 * Receives an upload's outcome: success, or an error with an integer code.
 */
package com.taldalix.vibejot.core.util;

public interface UploadCallback {
    void onSuccess();
    void onError(int code);
}
