/*
 * Receives the object key string after OssUploadManager finishes an upload.
 */
package com.taldalix.vibejot.core.util;

public interface OaidCallback {

    void onOaidReady(String objectKey);
}
