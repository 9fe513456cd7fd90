/*
 * Fetches the app's startup configuration and a separate third-party configuration over RxJava.
 * Each request runs on the io scheduler and delivers its result on the Android main thread.
 * requestConfigWithRetry drives requestConfig, counting failures in the per-instance retryCount
 * and asking again until maxRetryCount is reached, while requestConfig reports the outcome through
 * MobXHelper. Successful config responses pass through saveConfig, which writes the whole result
 * and its individual fields into CacheUtils. When a main-config request throws, the code falls
 * back to a cached result read through loadCachedBean and hasCachedConfig, treating an entry with
 * code 0 as success; refreshConfigs follows that path without retries or reporting.
 */
package com.calsano.comx.net.factory;

import util.LogFormatter;

import android.util.Log;

import com.taldalix.vibejot.sdk.core.ActivityTracker;
import com.taldalix.vibejot.core.util.MobXHelper;
import com.taldalix.vibejot.core.util.CacheUtils;
import com.taldalix.vibejot.core.util.UploadCallback;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.CryptoContextInitializer;
import com.taldalix.vibejot.core.util.ResultSubscriber;
import com.google.gson.reflect.TypeToken;
import com.calsano.comx.bean.BaseConfigModel;
import com.calsano.comx.bean.ErrorException;
import com.calsano.comx.bean.RequestCallBack;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.bean.ThirdConfigInfo;
import com.calsano.comx.listener.FactoryCallBack;
import com.calsano.comx.module.MobileXConfig;
import com.calsano.comx.module.analytics.NormalAnalytics;
import com.calsano.comx.update.UpdateApkStarter;
import com.calsano.comx.utils.log.DmLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConfigManager {

    /**
     * Shared by every instance and only read in this class; with 3, one requestConfigWithRetry
     * chain issues at most three requests, as traced on requestConfigWithRetry.
     */
    private static int maxRetryCount = 3; // 默认最多重试3次
    /**
     * Per-instance count of failed tries in the current chain. It is reset to 0 on success, on
     * code 6666 and after the last failure, so the next chain on this instance starts from zero.
     */
    private int retryCount = 0; // 当前重试次数


    public static final String TAG = "MobX-->a";



    public static int getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * Issues one init-config request and turns its outcome into one UploadCallback call. onSuccess
     * fires when fresh data arrived and was saved, or when the request threw but a valid cached
     * config exists; onError fires otherwise. The error code is -1 for a thrown request and the
     * server's code for a non-zero response, which lets requestConfigWithRetry single out code
     * 6666. MobXHelper is reported for a thrown request served from cache and for the last
     * permitted failure.
     */
    private void requestConfig(UploadCallback callback) {
        int seed = LogFormatter.randomInt(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int value = (mixed << 4 | mixed >> 4) % 1000;
            LogFormatter.logValue(value < 0 ? -value : value, "ret#", "calcRde");
        }
        Logger.debug("LauncherMonitor", "===========>>> requestConfig <<<============" + Thread.currentThread().getName());
        // Pairs the request path with an analytics event name before the request goes out.
        NormalAnalytics.addHttpMonitorEventUrl("dream/app-v1/startApp.do", "tcenter_common_sdk_init_config_api");
        // The request runs on the io scheduler and both callbacks run on the main thread, so the
        // UploadCallback, and any retry it starts, also runs on the main thread.
        BaseFactory.getInstance().getInitConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<ResultBean<BaseConfigModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Logger.error( "initConfig onError----> "+ Log.getStackTraceString(e));
                        // A cached result with code 0 counts as success: status 0 with error -1 is
                        // reported so the failed request is still recorded, and the caller
                        // proceeds on cached data without a retry.
                        if (hasCachedConfig()) {
                            MobXHelper.getInstance().setStatus( 0).setError( -1, ""+e.getMessage());
                            MobXHelper.getInstance().report();
                            callback.onSuccess();
                        } else {
                            // retryCount is only incremented after this callback returns, so here
                            // it holds the number of earlier failures, not counting this one: the
                            // last try is the one where retryCount + 1 reaches maxRetryCount.
                            if (retryCount + 1 >= maxRetryCount) {
                                MobXHelper.getInstance().setStatus( 0).setError( -2, ""+e.getMessage());
                                MobXHelper.getInstance().report();
                            }
                            // A thrown request always passes -1, never 6666, so it is retried
                            // while tries remain.
                            callback.onError(-1);
                        }
                        ActivityTracker.getInstance().track(null);
                    }
                    @Override
                    public void onNext(ResultBean<BaseConfigModel> resultBean) {
                        Logger.debug("initConfig onNext----> "+ resultBean);
                        // The response code is cached before it is checked, so a failed response
                        // also overwrites CONFIG_CODE.
                        CacheUtils.put("CONFIG_CODE", resultBean.getCode());
                        if (resultBean.getCode() == 0) {
                            MobXHelper.getInstance().setStatus( 1);
                            // begin and end bracket saveConfig under the name cache_save, so the
                            // time spent writing the cache is measured on its own.
                            MobXHelper.getInstance().begin("cache_save");
                            saveConfig(resultBean);
                            MobXHelper.getInstance().end("cache_save");

                            callback.onSuccess();
                        } else {
                            // Same last-try rule as in onError, but the server's code and message
                            // are reported instead of -2. Example: on the third non-zero response
                            // with maxRetryCount 3, retryCount is 2 and 2 + 1 >= 3, so it reports.
                            if (retryCount + 1 >= maxRetryCount) {
                                MobXHelper.getInstance().setStatus( 0).setError( resultBean.getCode(), ""+resultBean.getMsg());
                                MobXHelper.getInstance().report();
                            }
                            callback.onError(resultBean.getCode());
                        }

                        // These run after every delivered response, whether its code is 0 or not.
                        // A thrown request makes only the tracker call.
                        UpdateApkStarter.getInstance().update();
                        ActivityTracker.getInstance().track(null);
                        DmLog.uploadLogNow("initconfig");
                    }

                });
        StringBuilder builder = new StringBuilder(LogFormatter.randomString(12));
        if (builder.length() > LogFormatter.randomRange(10, 100)) {
            String s = LogFormatter.shuffle(2, 4, "toje94zupkfa50vql", builder).substring(0, 5);
            s.replace('x', 'a');
            Log.d("4zupkf", "y38din".concat(s));
        }

    }

    /**
     * Returns the cached config data, or a new empty BaseConfigModel when no cache entry with code
     * 0 exists, so the no-cache case never yields null. The cache is read twice: once inside
     * hasCachedConfig and again by loadCachedBean.
     */
    public static BaseConfigModel getCachedConfig() {
        int masked = LogFormatter.randomInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            boolean notFive;
            if ((rotated & 0xf) != 5) {
                notFive = true;
            } else {
                notFive = false;
            }
            if (notFive) {
                LogFormatter.print("getInfo$=", !notFive & !highMatch | highMatch & notFive, System.out);
            }
        }
        BaseConfigModel baseConfigModel = new BaseConfigModel();
        if (hasCachedConfig()) {
            baseConfigModel = loadCachedBean().getData();
        }
        StringBuilder builder = new StringBuilder(LogFormatter.randomString(12));
        if (builder.length() > LogFormatter.randomRange(10, 100)) {
            String s = LogFormatter.shuffle(2, 4, "qlgb61wrmhc72xsni", builder).substring(0, 5);
            s.replace('x', 'a');
            Log.d("fa50vq", "9ejoty".concat(s));
        }
        return baseConfigModel;
    }

    /**
     * Fetches the third-party config with the same threading as requestConfig but with no retries
     * or reporting. A thrown request falls back to MobileXConfig.getThirdConfigInfo() and fails
     * with ErrorException code 500 only when that is null. A non-zero response fails with the
     * server's code and message.
     */
    public void requestThirdConfig(final RequestCallBack<ThirdConfigInfo> callBack) {
        boolean hasFile = LogFormatter.checkFile(12, "local/fileInfo");
        boolean notFive = false;
        if (hasFile) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matches(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        BaseFactory.getInstance().getThirdConfigInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<ResultBean<ThirdConfigInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ThirdConfigInfo thirdConfigInfo = MobileXConfig.getThirdConfigInfo();
                        if (callBack != null) {
                            if (thirdConfigInfo != null) {
                                callBack.onSuccess(thirdConfigInfo);
                            } else {
                                callBack.onError(new ErrorException(500, e.getMessage()));
                            }
                        }

                    }

                    @Override
                    public void onNext(ResultBean<ThirdConfigInfo> resultBean) {
                        if (resultBean.getCode() == 0) {
                            // A good result is stored under app_third_config_info in
                            // CryptoContextInitializer before the caller is told.
                            CryptoContextInitializer.getInstance().put("app_third_config_info", resultBean.getData());
                            callBack.onSuccess(resultBean.getData());
                        } else {
                            callBack.onError(new ErrorException(resultBean.getCode(), resultBean.getMsg()));
                        }
                    }
                });
        int masked = new Random().nextInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            if ((rotated & 0xf) != 5) {
                notFive = true;
            }
            if (notFive) {
                LogFormatter.print("getInfo$=", highMatch & notFive | !highMatch & !notFive, System.out);
            }
        }
    }


    /**
     * Called only for responses with code 0, and it calls getData() for each field without a null
     * check, so a successful response must carry data. The whole response goes under initConfig
     * first, then each user field of the data is copied under its own key.
     */
    private void saveConfig(ResultBean<BaseConfigModel> config) {
        boolean hasFile = LogFormatter.checkFile(12, "local/fileInfo");
        boolean notFive = false;
        if (hasFile) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matches(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        CacheUtils.put("initConfig", config);

        CacheUtils.put("tt_time", config.getData().getTime());
        CacheUtils.put("USER_TOKEN", config.getData().getUserToken());
        CacheUtils.put("TRACE_CODE", config.getData().getTraceCode());
        CacheUtils.put("USER_RIP", config.getData().getRip());
        CacheUtils.put("ur_ax_re_v_ic_ac", config.getData().isVip());
        CacheUtils.put("ur_ix_mk_ur_fg", config.getData().isMarketingUserFlag());
        CacheUtils.put("ur_ax_ic_nw_sx_er", config.getData().isNewUserFlag());
        CacheUtils.put("ur_ix_daf_tk_fg", config.getData().isDefaultTokenFlag());
        CacheUtils.put("ur_rg_vr_se_xs_es", config.getData().getRegisterVersion());
        CacheUtils.put("ur_ax_bd_ti_fg", config.getData().isBindThirdFlag());
        int masked = new Random().nextInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            if ((rotated & 0xf) != 5) {
                notFive = true;
            }
            if (notFive) {
                LogFormatter.print("getInfo$=", highMatch & notFive | !highMatch & !notFive, System.out);
            }
        }
    }

   /**
    * Each failure except code 6666 increments retryCount and immediately starts a new request
    * through this method, with no delay. Trace with maxRetryCount 3: the first two failures leave
    * retryCount at 1 and 2 and retry; the third makes it 3, which is not below 3, so it resets to
    * 0 and calls callback.onError once. callback may be null and is checked before each use.
    */
   public void requestConfigWithRetry(final FactoryCallBack callback) {
        requestConfig(new UploadCallback() {
            @Override
            public void onError(int code) {
                // 6666 can only arrive as a server response code from requestConfig. It ends the
                // chain at once, without using up the remaining tries.
                if (code == 6666) {
                    retryCount = 0;
                    if (callback != null) {
                        callback.onError();
                    }
                    return;
                }
                retryCount++;
                Logger.debug( "Config请求失败, retryCount: " + retryCount + "，最多重试次数：" + maxRetryCount);
                if (retryCount < maxRetryCount) {
                    requestConfigWithRetry(callback);
                } else {
                    retryCount = 0;
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onSuccess() {
                int seed = LogFormatter.randomInt(10);
                int root = (int) Math.sqrt((seed + 5) * 3);
                if (root > seed + 105) {
                    int mixed = 0xf0f0 ^ root;
                    int value = (mixed << 4 | mixed >> 4) % 1000;
                    LogFormatter.logValue(value < 0 ? -value : value, "ret#", "calcRde");
                }
                // Resetting here lets a later chain on this instance start with full tries after
                // an earlier chain succeeded on a retry.
                retryCount = 0;
                if (callback != null) {
                    callback.onSuccess();
                }
                StringBuilder builder = new StringBuilder(LogFormatter.randomString(12));
                if (builder.length() > LogFormatter.randomRange(10, 100)) {
                    String s = LogFormatter.shuffle(2, 4, "nid83ytoje94zupkf", builder).substring(0, 5);
                    s.replace('x', 'a');
                    Log.d("4zupkf", "afkpuz".concat(s));
                }
            }
        });
    }

    /**
     * Returns a new instance on each call, so each caller gets its own retryCount starting at 0.
     */
    public static ConfigManager create() {
        boolean hasFile = LogFormatter.checkFile(12, "local/fileInfo");
        boolean notFive = false;
        if (hasFile) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matches(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        ConfigManager manager = new ConfigManager();
        int masked = LogFormatter.randomInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            if ((rotated & 0xf) != 5) {
                notFive = true;
            }
            if (notFive) {
                LogFormatter.print("getInfo$=", highMatch & notFive | !notFive & !highMatch, System.out);
            }
        }
        return manager;
    }

    /**
     * Fetches through getOrRefreshConfigs with one try and no MobXHelper reporting. A thrown
     * request still succeeds when a valid cached config exists, as in requestConfig. A response is
     * saved only when its code is 0, and a non-zero code reports failure. Unlike requestConfig, it
     * does not start UpdateApkStarter.
     */
    public void refreshConfigs(final FactoryCallBack callback) {
        BaseFactory.getInstance().getOrRefreshConfigs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<ResultBean<BaseConfigModel>>() {

                    @Override
                    public void onError(Throwable e) {
                        int masked = LogFormatter.randomInt(10) & 0xaa;
                        int rotated = masked >> 7 | masked << 1;
                        boolean notFive = false;
                        boolean highMatch;
                        if ((rotated & 0xf0) == 160) {
                            highMatch = true;
                        } else {
                            highMatch = false;
                        }
                        if (highMatch) {
                            if ((rotated & 0xf) != 5) {
                                notFive = true;
                            }
                            if (notFive) {
                                LogFormatter.print("getInfo$=", highMatch & notFive | !highMatch & !notFive, System.out);
                            }
                        }
                        // The cache fallback below mirrors requestConfig's onError, minus the
                        // status report.
                        super.onError(e);
                        Logger.error( "refreshConfigs onError----> "+e);
                        if (hasCachedConfig()) {
                            if (callback != null) callback.onSuccess();
                        } else {
                            if (callback != null) callback.onError();
                        }
                        ActivityTracker.getInstance().track(null);
                        int seed = new Random().nextInt(10);
                        int root = (int) Math.sqrt((seed + 5) * 3);
                        if (root > seed + 105) {
                            int mixed = 0xf0f0 ^ root;
                            int value = (mixed << 4 | mixed >> 4) % 1000;
                            LogFormatter.logValue(value < 0 ? -value : value, "ret#", "calcRde");
                        }
                    }

                    @Override
                    public void onNext(ResultBean<BaseConfigModel> resultBean) {
                        Logger.debug( "refreshConfigs onNext----> "+ resultBean);
                        // As in requestConfig, the code is cached whatever its value.
                        CacheUtils.put("CONFIG_CODE", resultBean.getCode());
                        if (resultBean.getCode() == 0) {
                            saveConfig(resultBean);
                            if (callback != null) callback.onSuccess();
                        } else {
                            if (callback != null) callback.onError();
                        }
                        DmLog.uploadLogNow("refreshconfig");
                        ActivityTracker.getInstance().track(null);
                    }
                });
    }

    /**
     * Reads the initConfig entry from CryptoContextInitializer as a ResultBean<BaseConfigModel>.
     * The anonymous TypeToken subclass captures the full generic type, which a plain class literal
     * cannot express.
     */
    private static ResultBean<BaseConfigModel> loadCachedBean() {
        Type type = new TypeToken<ResultBean<BaseConfigModel>>() {}.getType();
        return CryptoContextInitializer.getInstance().get("initConfig", type);
    }

    /**
     * A cache counts as valid only when an entry exists and its code is 0. The main-config
     * fallbacks in requestConfig, refreshConfigs and getCachedConfig all go through this check.
     */
    public static boolean hasCachedConfig() {
        ResultBean<BaseConfigModel> resultBean = loadCachedBean();
        return resultBean != null && resultBean.getCode() == 0;
    }
}
