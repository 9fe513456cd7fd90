/*
 * Callback base for the login flow: subclasses must handle success, errors and a request to switch
 * login method, and refreshCfg defaults to true.
 */
package com.calsano.comx.login.umeng;

import com.calsano.comx.login.model.LoginBean;

public abstract class UmLoginListener {

    /**
     * 成功回调
     */
    public abstract void onSuccess(LoginBean loginBean);

    /**
     * 失败回调
     */
    public abstract void onError(String code,String msg);

    public boolean refreshCfg(){
        return true;
    }
    public abstract void changeLogin();
}
