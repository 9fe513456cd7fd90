package com.calsano.comx.module;

import com.calsano.comx.bean.RequestCallBack;
import com.calsano.comx.bean.ThirdConfigInfo;
import com.calsano.comx.listener.FactoryCallBack;
import com.calsano.comx.net.factory.ConfigManager;
import com.calsano.comx.utils.ConfigUtils;

/**
 * Config calls for the app: each one forwards to ConfigManager or ConfigUtils.
 */
public class MobileXConfig {

    /**
     * Requests the start-up config (startApp.do), retrying as ConfigManager does.
     */
    public static void initConfig(FactoryCallBack callBack) {
        ConfigManager.create().requestConfigWithRetry(callBack);
    }

    /**
     * Refreshes the config once (resetAppInfo.do), for example after a login.
     */
    public static void getConfig(FactoryCallBack callBack) {
        ConfigManager.create().refreshConfigs(callBack);
    }

    /**
     * The third-party config stored by the last successful request, or null.
     */
    public static ThirdConfigInfo getThirdConfigInfo() {
        return ConfigUtils.getThirdConfigInfo();
    }

    public static void getThirdConfigInfo(RequestCallBack<ThirdConfigInfo> callBack) {
        ConfigManager.create().requestThirdConfig(callBack);
    }

    public static void updateUserToken(String userToken) {
        ConfigUtils.updateUserToken(userToken);
    }
}
