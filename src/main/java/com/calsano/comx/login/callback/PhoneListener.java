package com.calsano.comx.login.callback;

import com.calsano.comx.login.model.PhoneBean;

/**
 * 获取手机号监听
 */
public interface PhoneListener {

    /**
     * 获取手机号成功
     *
     * @param data {@link PhoneBean}
     */
    void onSuccess(PhoneBean data);

    /**
     * 获取手机号失败
     */
    void onFail(String errorCode, String errorMsg);
}
