/*
 * Callback for logout and account cancellation. Subclasses must handle success and failure, and
 * may override refreshAdConfig.
 */
package com.calsano.comx.login.callback;

import com.calsano.comx.login.model.LogoutBean;

/**
 * 退出登录、注销回调
 */
public abstract class LogoutListener {

    /**
     * 退出成功
     *
     * @param logoutBean {@link LogoutBean}
     */
    public abstract void onSuccess(LogoutBean logoutBean);

    /**
     * 退出失败
     */
    public abstract void onFail(String errorCode, String errorMsg);

    /**
     * 刷新广告配置
     */
    public boolean refreshAdConfig() {
        // Subclasses that do not override this method answer true.
        return true;
    }
}
