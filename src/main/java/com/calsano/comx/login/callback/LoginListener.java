/*
 * Abstract login callback: subclasses implement the success and failure handlers, and
 * refreshAdConfig returns true unless overridden.
 */
package com.calsano.comx.login.callback;

import com.calsano.comx.login.model.LoginBean;

/**
 * 登录回调
 */
public abstract class LoginListener {

    /**
     * 登录成功
     *
     * @param loginBean {@link LoginBean}
     */
    public abstract void onSuccess(LoginBean loginBean);

    /**
     * 登录失败
     */
    public abstract void onFail(String errorCode, String errorMsg);

    /**
     * 刷新广告配置
     */
    public boolean refreshAdConfig() {
        return true;
    }
}
