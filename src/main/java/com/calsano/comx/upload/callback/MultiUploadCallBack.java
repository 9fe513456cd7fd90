/*
 * Batch upload callbacks: progress counts, the final uploaded list with failed indexes, and
 * per-index failure messages.
 */
package com.calsano.comx.upload.callback;

import com.calsano.comx.upload.model.UploadBean;

import java.util.List;

public interface MultiUploadCallBack {
    void uploadProgress(int curSize, int totalSize);

    void onResult(List<UploadBean> uploadList, List<Integer> failList);

    void onFail(int index, String error);
}
