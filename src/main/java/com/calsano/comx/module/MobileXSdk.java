package com.calsano.comx.module;

import android.app.Application;

import com.calsano.comx.listener.InitCallBack;
import com.calsano.comx.utils.initer.InitManager;

/**
 * Entry of the SDK. preInit keeps the Application and the config and runs InitManager's pre-init
 * (crypto context, storage, pre-config); init then runs InitManager's init (start-up config, user
 * token). InitManager.initJpa, the combined entry with its vest id check, is not this path.
 */
public class MobileXSdk {
    private static Application context;
    private static MobileInitConfig initConfig;

    public static Application getContext() {
        return context;
    }

    public static MobileInitConfig getInitConfig() {
        return initConfig;
    }

    /**
     * The context and config are kept before the pre-init starts, because every step of it reads
     * them back from here.
     */
    public static void preInit(Application application, MobileInitConfig config, InitCallBack callBack) {
        context = application;
        initConfig = config;
        InitManager.preInit(callBack);
    }

    public static void init(InitCallBack callBack) {
        InitManager.init(callBack, true);
    }
}
