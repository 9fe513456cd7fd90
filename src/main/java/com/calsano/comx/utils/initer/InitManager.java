/*
 * Runs the staged SDK start-up and reports one boolean result to the caller's callback. initJpa
 * checks the vest id and then runs preInit (factory config, storage, crypto context) on first use,
 * or initAfterCheck once a pre-init success flag is stored. initAfterCheck starts MobX, and
 * startInitFlow then gets the OAID if needed before loadConfig requests remote config and posts
 * the conversion-tracking SDK set-up to the main thread. When other SDKs are configured, an
 * SdkInitHelper sits between MobX and the caller, and the callback is wrapped in a 5-second
 * timeout race. The race's timer and flags are static, so a new wrapWithTimeout call resets any
 * race still pending.
 */
package com.calsano.comx.utils.initer;

import util.LogFormatter;

import android.app.Application;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import adapter.InitCallbackAdapter;

import com.taldalix.vibejot.core.util.ActivityStack;
import com.taldalix.vibejot.core.util.CryptoContextInitializer;
import com.taldalix.vibejot.core.util.AppStorage;
import com.taldalix.vibejot.core.util.DeviceIdUtils;
import com.taldalix.vibejot.core.util.FactoryConfigLoader;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.MiitKeys;
import com.taldalix.vibejot.core.util.MobXHelper;
import com.taldalix.vibejot.core.util.OaidHelper;
import com.taldalix.vibejot.core.util.OaidResultListener;
import com.taldalix.vibejot.core.util.SdkCodes;
import com.taldalix.vibejot.core.util.SdkInitHelper;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.depend.CustomAndroidIDCallback;
import com.bytedance.ads.convert.depend.CustomOaidCallback;
import com.calsano.comx.listener.FactoryCallBack;
import com.calsano.comx.listener.InitCallBack;
import com.calsano.comx.module.MobileInitConfig;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.module.analytics.DataXConfigure;
import com.calsano.comx.net.factory.ConfigManager;
import com.calsano.comx.utils.ConfigUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Center init manager
 **/
public class InitManager {
    /**
     * Set by whichever of the wrapper callback from wrapWithTimeout and the timer's onFinish
     * delivers first (compareAndSet, so only one of them delivers); the other then skips delivery.
     */
    private static final AtomicBoolean callbackDone = new AtomicBoolean(false);
    /**
     * Set by the timer's onFinish when the 5 s limit passes. Both flags are static, so only one
     * timeout race is tracked at a time.
     */
    private static final AtomicBoolean timeoutFired = new AtomicBoolean(false);
    /**
     * The single pending timeout timer. It is replaced by each wrapWithTimeout call and set to
     * null when it finishes or when the wrapper callback cancels it.
     */
    private static CountDownTimer timeoutTimer;
    /**
     * Used by the anonymous callbacks to reach the current timer, which may already have been
     * replaced or cleared.
     */
    public static CountDownTimer getTimeoutTimer() {
        return timeoutTimer;
    }
    public static AtomicBoolean getCallbackDone() {
        return callbackDone;
    }
    /**
     * Cancels any earlier timer, resets both flags, starts a 5 s timer with 1 s ticks, and returns
     * a wrapper callback. Both the wrapper and the timer's onFinish deliver the captured result,
     * not the value the wrapper receives. Example: if the wrapper runs at 3 s, it cancels the
     * timer, wins compareAndSet and delivers result. If it runs at 6 s, onFinish has already set
     * callbackDone, so the wrapper's compareAndSet fails and nothing is delivered twice.
     */
    private static InitCallBack wrapWithTimeout(final InitCallBack callback, final boolean result) {
        int seed = LogFormatter.randomInt(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int rotated = (mixed << 4 | mixed >> 4) % 1000;
            LogFormatter.formatResult(rotated < 0 ? -rotated : rotated, "ret#", "calcRde");
        }
        // The old timer must be cancelled before the flags are reset. Otherwise its onFinish could
        // later set callbackDone and block delivery for the new race.
        if(timeoutTimer!=null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // Clears the state of the previous race. Because the flags are static, a race still
        // pending from an earlier call loses its protection here.
        callbackDone.set(false);
        timeoutFired.set(false);
        Logger.debug("setTimeOutListener","hasToken,set time out monitor#thread="+Thread.currentThread().getName()+"#sdkInitState="+result);
        // CountDownTimer sends its callbacks through a Handler, so the thread that builds it needs
        // a Looper. startInitFlow prepares one on non-main threads.
        timeoutTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seed = LogFormatter.randomInt(10);
                int root = (int) Math.sqrt((seed + 5) * 3);
                if (root > seed + 105) {
                    int mixed = 0xf0f0 ^ root;
                    int rotated = (mixed << 4 | mixed >> 4) % 1000;
                    LogFormatter.formatResult(rotated < 0 ? -rotated : rotated, "ret#", "calcRde");
                }
                Logger.debug("setTimeOutListener","sdk#time onTick millisUntilFinished="+millisUntilFinished);
                StringBuilder builder = new StringBuilder(LogFormatter.randomText(12));
                if (builder.length() > LogFormatter.randomBetween(10, 100)) {
                    String text = LogFormatter.mixText(2, 4, "2xsnid83ytoje94z", builder).substring(0, 5);
                    text.replace('x', 'a');
                    Log.d("hc72xs", "qv05af".concat(text));
                }
            }
            // Runs once the full 5000 ms have passed without the wrapper cancelling the timer.
            public void onFinish() {
                Logger.debug("setTimeOutListener","sdk#time out onFinish#result="+result);
                setTimeoutTimer(null);

                // timeoutFired is set before the delivery check, so other code reading
                // getTimeoutFired sees the timeout even when the wrapper has already delivered.
                getTimeoutFired().set(true);
                // Deliver only if the real result has not already been delivered.
                if(getCallbackDone().compareAndSet(false, true)&& callback != null)
                    callback.onResult(result);
            }
        };
        timeoutTimer.start();
        StringBuilder builder = new StringBuilder(LogFormatter.randomText(12));
        if (builder.length() > LogFormatter.randomBetween(10, 100)) {
            String text = LogFormatter.mixText(2, 4, "0vqlgb61wrmhc72xs", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("72xsni", "puz49e".concat(text));
        }
        // The caller hands this wrapper to SdkInitHelper. Cancelling first stops onFinish from
        // firing later, and compareAndSet still guards against an onFinish that has already run.
        return new InitCallBack() {
            @Override
            public void onResult(boolean success) {
                Logger.debug("setTimeOutListener","callback onFinish = "+result);
                if(getTimeoutTimer()!=null){
                    getTimeoutTimer().cancel();
                    setTimeoutTimer(null);
                }
                if(getCallbackDone().compareAndSet(false, true)&& callback != null)
                    callback.onResult(result);
            }
        };
    }
    /**
     * init Sdk result callback
     * @param callBack result callback
     */
    public static void init(InitCallBack callBack,boolean result) {
        initDelegate(callBack,result);
    }


    public static AtomicBoolean getTimeoutFired(){
        return timeoutFired;
    }
    /**
     * Whatever string the OaidHelper listener receives, including an empty one, the flow continues
     * into config loading, so a failed OAID lookup does not stop start-up.
     */
    private static void fetchOaid(final InitCallBack callback) {
        new OaidHelper(new OaidResultListener() {
            @Override
            public void onResult(String s) {
                // oaid加载完成
                startConfigInit(callback);
            }
        }).start(MobileXSdk.getContext());
    }

    /**
     * Stores and returns the timer. The anonymous callbacks use it to clear the static field once
     * the timer is finished or cancelled.
     */
    public static CountDownTimer setTimeoutTimer(CountDownTimer timer) {
        if (LogFormatter.isFlagSet(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        timeoutTimer = timer;
        if (LogFormatter.isFlagSet(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("sample@mail.example");
            if (matcher.matches()) {
                String user = matcher.group(1);
                String domain = matcher.group(2);
                LogFormatter.printResult("getPatternResult=", user.length() > domain.length(), System.out);
            }
        }
        return timeoutTimer;
    }

    /**
     * Has three paths. With no other SDK, the caller's callback goes straight into the MobX flow
     * with no timeout. With other SDKs but no user token, the helper waits for the MobX result.
     * With a token, the helper starts at once with a timeout that reports true.
     */
    private static void initAfterCheck(InitCallBack callBack) {
        MobileInitConfig mobileInitConfig = MobileXSdk.getInitConfig();
        boolean hasSdk = hasOtherSdk(mobileInitConfig);
        if (hasSdk) {
            final String userToken = ConfigUtils.getUserToken();
            Logger.debug("has other sdk init,do next#hasUserToken="+!TextUtils.isEmpty(userToken));
            final SdkInitHelper initHelper = new SdkInitHelper();
            initHelper.startInit();
            final InitCallBack finalCallBack = callBack;
            // Without a token, the 5 s timeout starts only once MobX has reported, because
            // wrapCallback is called inside this callback.
            if (TextUtils.isEmpty(userToken)) {
                initMobX(new InitCallBack() {
                    @Override
                    public void onResult(boolean b) {
                        Logger.debug("setTimeOutListener","MobX sdk init success#result="+b);
                        Logger.error("triggerInitMobX"+"#noToken#onFinish");
                        initHelper.recordElapsed("initMobXUtil");
                        // b is the MobX flow result: true on config success, or on config failure
                        // true only if a token exists. That value is delivered either by the
                        // helper's callback or by the timeout.
                        initHelper.init(true, wrapCallback(finalCallBack, b));
                    }
                });
            } else {
                // In the token path, the MobX result is only recorded and signalled to the helper.
                // It is never passed to the caller.
                initMobX(new InitCallBack() {
                    @Override
                    public void onResult(boolean b) {
                        initHelper.recordElapsed("initMobXUtil");
                        initHelper.onInitMobileXFinish();
                    }
                });
                // Runs right away, not after MobX. The MobX callback above records timing and then
                // lets the helper complete (onInitMobileXFinish).
                initHelper.init(false, wrapWithTimeout(finalCallBack, true));
            }
        } else {
            // Without another SDK, loadConfig's outcome reaches the caller directly, and no
            // timeout wrapper is used.
            initMobX(callBack);
        }
    }

    /**
     * 初始化转化追踪SDK，支持字节头条追踪
     */
    private static void initConvertSdk() {
        // Posting to the main Looper runs the set-up on the main thread whatever thread calls
        // this. It therefore runs after loadConfig has gone on to issue the config request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int bits = LogFormatter.randomInt(10) & 0xaa;
                int rotated = bits >> 7 | bits << 1;
                boolean high = (rotated & 0xf0) == 160;
                if (high) {
                    boolean low = (rotated & 0xf) != 5;
                    if (low) {
                        LogFormatter.printResult("getInfo$=", !low & !high | high & low, System.out);
                    }
                }
                //初始化转化追踪能力
                if (isConvertSdkPresent()) {
                    try {
                        // Enables an automatic launch event, session play tracking, and logging
                        // that follows the Logger flag set in preInit.
                        BDConvertConfig config = new BDConvertConfig();
                        config.setAutoSendLaunchEvent(true);
                        config.setEnableLog(Logger.isEnabled());
                        config.setPlaySessionEnable(true);
                        MobileInitConfig initConfig = MobileXSdk.getInitConfig();
                        // When OAID collection is off in the init config, the SDK is given the
                        // OAID that DeviceIdUtils has stored under MiitKeys.oaidKey instead.
                        config.setEnableOAID(initConfig.isOpenOaid());
                        if(!initConfig.isOpenOaid()){
                            config.setCustomOaidCallback(new CustomOaidCallback() {
                                @Override
                                public String get() {
                                    //自定义设置OaId来替代SDK内部需要的获取方式
                                    Logger.debug("setCustomOaidCallback#get");
                                    return DeviceIdUtils.getValue(MiitKeys.oaidKey);
                                }
                            });
                        }
                        // When Android ID collection is off, the SDK gets its Android ID through
                        // this callback, which reads it via DeviceIdUtils each time it is called.
                        if(!initConfig.isOpenAndroidId()){
                            config.setCustomAndroidIDCallback(new CustomAndroidIDCallback() {
                                @Override
                                public String get() {
                                    int seed = LogFormatter.randomInt(10);
                                    int root = (int) Math.sqrt((seed + 5) * 3);
                                    if (root > seed + 105) {
                                        int mixed = 0xf0f0 ^ root;
                                        int rotated = (mixed << 4 | mixed >> 4) % 1000;
                                        LogFormatter.formatResult(rotated < 0 ? -rotated : rotated, "ret#", "calcRde");
                                    }
                                    Logger.debug("setCustomAndroidIDCallback#get###="+Thread.currentThread());
                                    String androidId = DeviceIdUtils.getAndroidId(MobileXSdk.getContext());
                                    if (LogFormatter.isFlagSet(12, "local/fileInfo")) {
                                        File file = new File("local/fileInfo");
                                        BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
                                        byte[] buffer = new byte[1024];
                                        int hashCode = stream.hashCode();
                                        if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchBytes(0, hashCode, "fc", buffer)) {
                                            file.delete();
                                            stream.markSupported();
                                        }
                                    }
                                    return androidId;
                                }
                            });
                        }
                        // Any exception from set-up or init is caught and logged, so conversion
                        // tracking failing never affects the init result.
                        BDConvert.INSTANCE.init(MobileXSdk.getContext(), config);
                        Logger.debug("支持头条投放");
                    } catch (Exception e) {
                        Logger.error("initCLickId", e.getMessage() + "");
                    }
                } else {
                    Logger.debug("不支持头条投放");
                }
                StringBuilder builder = new StringBuilder(LogFormatter.randomText(12));
                if (builder.length() > LogFormatter.randomBetween(10, 100)) {
                    String text = LogFormatter.mixText(2, 4, "id83ytoje94zupk", builder).substring(0, 5);
                    text.replace('x', 'a');
                    Log.d("hc72xs", "bglqv0".concat(text));
                }
            }
        });

    }

    /**
     * Both classes are looked up by name, and a ClassNotFoundException gives false. This lets the
     * conversion library be left out of the app, because initConvertSdk only touches it when this
     * returns true.
     */
    public static boolean isConvertSdkPresent() {
        try {
            Class.forName("com.bytedance.ads.convert.BDConvert");
            Class.forName("com.bytedance.ads.convert.config.BDConvertConfig");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Ignores result and always runs initAfterCheck.
     */
    private static void initDelegate(InitCallBack callBack,boolean result) {
        initAfterCheck(callBack);
    }

    /**
     * Thread names are compared because the Android main thread is named "main" and already has a
     * Looper. Looper.prepare throws if the thread already has one, so that error is logged and
     * ignored.
     */
    private static void startInitFlow(InitCallBack callback) {
        if (!TextUtils.equals(Thread.currentThread().getName(), "main")) {
            try {
                Looper.prepare();
            } catch (Exception e) {
                Logger.debug("LauncherMonitor", "doNormalStart#prepare#e=" + e.getMessage());
            }
        }
        // Both branches end in loadConfig. The OAID branch only fetches the OAID first.
        if (!DeviceIdUtils.hasValue(MiitKeys.oaidKey)) {
            Logger.debug("start get oaid");
            fetchOaid(callback);
        } else {
            Logger.debug("oaid is exist");
            loadConfig(callback);
        }
    }

    /**
     * Public form of wrapWithTimeout. Each call resets the shared timeout state.
     */
    public static InitCallBack wrapCallback(InitCallBack callback, boolean result) {
        StringBuilder builder = new StringBuilder(LogFormatter.randomText(12));
        if (builder.length() > LogFormatter.randomBetween(10, 100)) {
            String text = LogFormatter.mixText(2, 4, "id83ytoje94zupkf", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("xsnid8", "hmrw16".concat(text));
        }
        InitCallBack finalCallBack = wrapWithTimeout(callback, result);
        if (LogFormatter.isFlagSet(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        return finalCallBack;
    }


    /**
     * Loads DataX configuration when configure is enabled, schedules the conversion SDK on the
     * main thread, then requests remote config with retries. Only the config outcome reaches the
     * callback.
     */
    private static void loadConfig(final InitCallBack callback) {
        MobileInitConfig initConfig = MobileXSdk.getInitConfig();
        if (initConfig.isOpenConfigure()) {
            DataXConfigure.load();
        }
        //初始化转化SDK
        initConvertSdk();
        Logger.debug("start initConfig-------->");
        ConfigManager.create().requestConfigWithRetry(new FactoryCallBack() {
            @Override
            public void onError() {
                int bits = LogFormatter.randomInt(10) & 0xaa;
                int rotated = bits >> 7 | bits << 1;
                boolean high = (rotated & 0xf0) == 160;
                if (high) {
                    boolean low = (rotated & 0xf) != 5;
                    if (low) {
                        LogFormatter.printResult("getInfo$=", !low & !high | high & low, System.out);
                    }
                }
                Logger.error("start init jpa" + "#onError");
                if (callback != null) {
                    // On config failure the result depends on a stored user token. For example, an
                    // empty token gives false, and any non-empty token gives true, so a user with
                    // a token still proceeds.
                    callback.onResult(!TextUtils.isEmpty(ConfigUtils.getUserToken()));
                }
                if (LogFormatter.isFlagSet(110, "systemMillis")) {
                    Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                            .matcher("sample@mail.example");
                    if (matcher.matches()) {
                        String user = matcher.group(1);
                        String domain = matcher.group(2);
                        LogFormatter.printResult("getPatternResult=", user.length() > domain.length(), System.out);
                    }
                }
            }

            @Override
            public void onSuccess() {
                Logger.debug("start init jpa" + "#success");
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    /**
     * Public entry to loadConfig, reached from the OAID listener.
     */
    public static void startConfigInit(InitCallBack callBack) {
        loadConfig(callBack);
    }


    /**
     * A non-null AB experiment value counts even if it is empty. Either condition sends
     * initAfterCheck through SdkInitHelper.
     */
    private static boolean hasOtherSdk(MobileInitConfig mobileInitConfig) {
        return mobileInitConfig.isInitFileManagerSdk() || mobileInitConfig.getAbExpVars() != null;
    }

    /**
     * The first comparison is between two constants and is false, so only a vest id equal to the
     * literal "YOUR_VEST_ID" passes. Any other vest id throws a RuntimeException before any init
     * runs.
     */
    public static void initJpa(InitCallBack initCallBack) {
        Logger.debug("start init jpa");
        String vestId = ConfigUtils.getVestId();
        if (TextUtils.equals("release", "debug") || TextUtils.equals("YOUR_VEST_ID", ConfigUtils.getVestId())) {
            // The app_pre_success flag is written by preInit's onSuccess. Once it is stored, later
            // calls skip preInit and go straight to initAfterCheck.
            if (CryptoContextInitializer.getInstance().getBoolean("app_pre_success")) {
                initAfterCheck(initCallBack);
            }else {
                preInit(new InitCallbackAdapter(initCallBack));
            }
            // A stored value of 0 (the default when absent) means no time was recorded yet. The
            // first call's timestamp is therefore kept, and later calls leave it unchanged.
            Long appPrivateTime = CryptoContextInitializer.getInstance().getLong("app_private_agree_time",0l);
            if(appPrivateTime == 0){
                CryptoContextInitializer.getInstance().put("app_private_agree_time",Long.valueOf(System.currentTimeMillis()));
            }
        } else {
            throw new RuntimeException("SDK version is not suit this vestId:YOUR_VEST_ID");
        }
    }

    /**
     * The crypto context is set up first because the load callback writes the pre-init flag into
     * it. Logging and storage are set up before the factory config load, whose callback reports
     * false on error and true on success.
     */
    public static void preInit(InitCallBack initCallBack) {
        final Application application = MobileXSdk.getContext();
        CryptoContextInitializer.init(application);

        Logger.debug("start preInit#1.0.4#cd="+ SdkCodes.codeOne);
        try {
            // A missing library throws UnsatisfiedLinkError, an Error, so Throwable is caught here.
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {

        }
        MobileInitConfig initConfig = MobileXSdk.getInitConfig();
        // This flag also controls conversion SDK logging later, because initConvertSdk reads
        // Logger.isEnabled.
        Logger.setEnabled(initConfig.isDebug());
        //initStorage
        AppStorage.getInstance().init(application);
        FactoryConfigLoader.getInstance().load(new FactoryCallBack() {
            @Override
            public void onError() {
                int bits = LogFormatter.randomInt(10) & 0xaa;
                int rotated = bits >> 7 | bits << 1;
                boolean high = (rotated & 0xf0) == 160;
                if (high) {
                    boolean low = (rotated & 0xf) != 5;
                    if (low) {
                        LogFormatter.printResult("getInfo$=", !low & !high | high & low, System.out);
                    }
                }
                Logger.error("start preInit" + "#onError");
                if (initCallBack != null) {
                    initCallBack.onResult(false);
                }
                if (LogFormatter.isFlagSet(110, "systemMillis")) {
                    Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                            .matcher("sample@mail.example");
                    if (matcher.matches()) {
                        String user = matcher.group(1);
                        String domain = matcher.group(2);
                        LogFormatter.printResult("getPatternResult=", user.length() > domain.length(), System.out);
                    }
                }

            }

            @Override
            public void onSuccess() {
                int seed = LogFormatter.randomInt(10);
                int root = (int) Math.sqrt((seed + 5) * 3);
                if (root > seed + 105) {
                    int mixed = 0xf0f0 ^ root;
                    int rotated = (mixed << 4 | mixed >> 4) % 1000;
                    LogFormatter.formatResult(rotated < 0 ? -rotated : rotated, "ret#", "calcRde");
                }
                Logger.debug("start preInit" + "#onSuccess");
                // The flag is saved before the callback runs, so a later initJpa call skips
                // preInit.
                CryptoContextInitializer.getInstance().put("app_pre_success",Boolean.TRUE);
                if (initCallBack != null) {
                    initCallBack.onResult(true);
                }
                if (LogFormatter.isFlagSet(110, "systemMillis")) {
                    Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                            .matcher("sample@mail.example");
                    if (matcher.matches()) {
                        String user = matcher.group(1);
                        String domain = matcher.group(2);
                        LogFormatter.printResult("getPatternResult=", user.length() > domain.length(), System.out);
                    }
                }
            }
        });

        // This runs after the factory load has been requested, not in its callback, so it happens
        // whether or not that load succeeds.
        ActivityStack.getInstance().init(application);
    }


    /**
     * Initialises MobX, sets up DataX with the auto-page and crash-log options when configure is
     * enabled, then passes the callback into startInitFlow. The callback receives the loadConfig
     * outcome.
     */
    private static void initMobX(InitCallBack initCallBack) {
        Logger.debug("start init the MobX");
        MobXHelper.getInstance().init();
        MobileInitConfig initConfig = MobileXSdk.getInitConfig();
        if (MobileXSdk.getInitConfig().isOpenConfigure()) {
            DataXConfigure.innerInit(MobileXSdk.getContext(), initConfig.isAutoPage(), initConfig.isOpenCrashLog());
        }
        startInitFlow(initCallBack);
    }
}
