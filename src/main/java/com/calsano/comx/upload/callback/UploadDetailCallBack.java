/*
 * Extends UploadCallBack with a success callback carrying a FileDetailInfo.
 */
package com.calsano.comx.upload.callback;

import com.calsano.comx.upload.model.FileDetailInfo;

public interface UploadDetailCallBack extends UploadCallBack{
    void onSuccess(FileDetailInfo fileDetailInfo);
}
