package com.calsano.comx.login.callback;

import com.calsano.comx.login.model.UserBean;

/**
 * 用户信息回调
 */
public interface UserListener {

    /**
     * 获取用户信息成功
     *
     * @param userBean {@link UserBean}
     */
    void onSuccess(UserBean userBean);

    /**
     * 获取用户信息失败
     */
    void onFail(String errorCode, String errorMsg);
}
