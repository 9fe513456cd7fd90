package com.calsano.comx.login.callback;

import com.calsano.comx.login.model.PhoneBean;

/**
 * 获取手机号回调
 */
public interface PhoneCallback {

    /**
     * 获取手机号成功
     *
     * @param phoneBean {@link PhoneBean}
     */
    void onSuccess(PhoneBean phoneBean);

    /**
     * 获取手机号失败
     */
    void onFail(String errorCode, String errorMsg);
}
