package com.calsano.comx.upload.callback;

/**
 * 单个文件上传回调
 */
public interface UploadCallBack {

    /**
     * 上传成功
     *
     * @param objKey 对象key
     * @param objId  服务端分配的资源id
     * @param width  图片、视频宽度，其他文件为0
     * @param height 图片、视频高度，其他文件为0
     */
    void onSuccess(String objKey, String objId, long width, long height);

    void onFail(int code, String msg);

    void uploadProgress(long current, long total);
}
