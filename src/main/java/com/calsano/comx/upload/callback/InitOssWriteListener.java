package com.calsano.comx.upload.callback;

/**
 * Like InitOssListener, but also reports the business auth type and an error tip.
 */
public interface InitOssWriteListener{
    /**
     * 初始化结果
     * @param isSuccess 是否成功
     * @param type 业务鉴权类型
     * @param errorTips 错误提示
     */
    void onFinish(boolean isSuccess,int type,String errorTips);
}
