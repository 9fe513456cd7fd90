/*
 * Turns stored object keys or links into usable read URLs, uploads single files or batches, and
 * reports which keys were read, all through one shared singleton. Read and write credentials come
 * from server config fetched with RxJava on the io scheduler and delivered on the main thread.
 * That config is also written as JSON to ClientDataStore, so the in-memory maps can be refilled
 * before any fetch completes. getFileUrl sends a key either to a CDN link signed locally or to a
 * presigned link from the read client, and caches each result with its expiry in mOssUrlCache.
 * Uploads first check the write config's expiry and refetch it when needed, then pick a file rule
 * by suffix before handing off to the write client; initOss sets the context, initialises MMKV and
 * clears cached links before the first read-config fetch.
 */
package com.calsano.comx.upload;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.module.analytics.DataXClickAgent;
import com.calsano.comx.module.analytics.DataXEvent;
import com.calsano.comx.module.analytics.NormalAnalytics;
import com.calsano.comx.upload.callback2.UploadCallback;
import com.calsano.comx.upload.api.UploadApi;
import com.calsano.comx.upload.client.ClientDataStore;
import com.calsano.comx.upload.client.StsOssClient;
import com.calsano.comx.upload.client.FileUtils;
import com.calsano.comx.upload.client.Md5Utils;
import com.calsano.comx.upload.client.UploadLog;
import com.calsano.comx.upload.callback.InitOssListener;
import com.calsano.comx.upload.callback.InitOssWriteListener;
import com.calsano.comx.upload.callback.MultiUploadCallBack;
import com.calsano.comx.upload.callback.UploadCallBack;
import com.calsano.comx.upload.model.FileConfig;
import com.calsano.comx.upload.model.FileDetailParam;
import com.calsano.comx.upload.model.FileRuleBean;
import com.calsano.comx.upload.model.OssConfig;
import com.calsano.comx.upload.model.OssTypeEnum;
import com.calsano.comx.upload.model.ResizeEnum;
import com.calsano.comx.upload.model.UploadBean;
import com.calsano.comx.utils.ConfigUtils;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class FileClient {
    /**
     * Key under which the server's validate flag is stored in ClientDataStore; when it is true,
     * startUpload refuses a file that matches no rule.
     */
    public static final String VALIDATE_FLAG = "validateFlag";
    /**
     * True while a read-config request is in flight; getOssReadConfig checks it to avoid starting
     * a second request, and the observer clears it in both onNext and onError.
     */
    private boolean doConfig = false;
    /**
     * Same guard as doConfig, but for the write-config request in getOssWriteConfig.
     */
    private boolean doWriteConfig = false;
    /**
     * Milliseconds that refreshOssReadConfig waits between refresh attempts; calls inside this
     * window return at once.
     */
    public static final long REFRESH_INTERVAL = 30 * 1000;
    private static final long MAX_INTERVAL = 10000; //埋点上报最小间隔10s
    /**
     * Once the persisted read log holds this many entries, statAction flushes it no matter how
     * recent the previous entry is.
     */
    private static final int MAX_SIZE = 20;//缓存条数
    private static final String RULE_CONFIG = "ruleConfig";
    private static final String READ_CONFIG_KEY = "FileClientReadConfig";
    private static final String WRITE_CONFIG_KEY = "FileClientWriteConfig";
    /**
     * In seconds, 4 * 3600 = 14400; used whenever a caller passes a non-positive time, and later
     * cut down to the token's remaining life.
     */
    private static final long DEFAULT_TIME = 4 * 3600;//默认链接有效时间(秒)
    /**
     * Set while a read-log flush is being sent, so uploadActions skips overlapping flushes; the
     * UploadCallback's onFinished clears it.
     */
    private volatile boolean isUploading = false;
    /**
     * While a batch is running, a new uploadMultiFile call returns without invoking its callback.
     */
    private volatile boolean isMultiUploading = false;
    private Context mContext;
    /**
     * Read configs keyed by bucket name. They are filled together with mDomainConfigs from the
     * same lists, so each config is reachable by bucket and by domain.
     */
    private final HashMap<String, OssConfig> mOssReadConfigs = new HashMap<>();
    /**
     * The same read configs keyed by domain, matched against URL.getAuthority(), so a host with a
     * port must match including the port.
     */
    private final HashMap<String, OssConfig> mDomainConfigs = new HashMap<>();
    /**
     * Maps a cache key to "url;expiryMillis". getLocalUrl drops an entry when the entry is close
     * to expiry, and refreshOssReadConfig clears the whole map before it refetches config.
     */
    private final Hashtable<String, String> mOssUrlCache = new Hashtable<>();
    /**
     * The first entry of the server's write list, also persisted as JSON under WRITE_CONFIG_KEY;
     * null until loaded or fetched.
     */
    private OssConfig mOsWriteConfig = null;
    private List<FileRuleBean> allowFileRuleList = new ArrayList<>();
    /**
     * Starts at -1, so the first refreshOssReadConfig sees a distance far beyond REFRESH_INTERVAL
     * and may fetch.
     */
    private long lastRefreshReadConfigTime = -1;
    /**
     * Last read-config failure, reset at each fetch; initOss adds it and errorCode to its init
     * analytics event.
     */
    private String errorMsg = null;
    private int errorCode = -1;
    /**
     * Path segment that marks a URL whose access level parseAcl reads from the path.
     */
    private static final String VERSION_FLAG = "r_202202";
    /**
     * Separate clients for reading and writing; each one is re-initialised with its config's
     * credentials right before each use.
     */
    private StsOssClient ossReadUtil;
    private StsOssClient ossWriteUtil;

    /**
     * Initialization-on-demand holder: the JVM creates the instance once, when SingletonHolder is
     * first initialised.
     */
    public static FileClient getInstance() {
        return FileClient.SingletonHolder.get();
    }

    public static class SingletonHolder {
        private static final FileClient instance = new FileClient();

        public static FileClient get() {
            return instance;
        }
    }

    private FileClient() {
        ossReadUtil = new StsOssClient();
        ossWriteUtil = new StsOssClient();
    }

    public String getResizeUrl(String objKey, ResizeEnum size) {
        return getResizeUrl(objKey, DEFAULT_TIME, size);
    }

    /**
     * Builds a fill-resize style with equal height and width, so size.size 200 gives
     * "image/resize,m_fill,h_200,w_200", and resolves it through getFileUrl without a forced
     * watermark.
     */
    public String getResizeUrl(String objKey, long time, ResizeEnum size) {
        return getFileUrl(objKey, time, String.format("image/resize,m_fill,h_%d,w_%d", size.size, size.size), false, false);
    }


    public String getFileFullUrl(String objKey) {
        return getFileFullUrl(objKey, "");
    }

    /**
     * Uses the default link lifetime with a caller-supplied processing style.
     */
    public String getFileFullUrl(String objKey, String style) {
        return getFileFullUrl(objKey, DEFAULT_TIME, style);
    }

    public String getFileFullUrl(String objKey, long time, String style) {
        return getFileUrl(objKey, time, style, false, false);
    }

    /**
     * needWater makes switchStyle add the configured watermark when the domain supports one.
     */
    public String getWaterUrl(String objKey) {
        return getWaterUrl(objKey, DEFAULT_TIME, "");
    }

    public String getWaterUrl(String objKey, long time, String style) {
        return getFileUrl(objKey, time, style, true, false);
    }

    /**
     * Prefers the context saved by initOss and falls back to the SDK's; may return null when
     * neither is set.
     */
    public Context getContext() {
        if (mContext != null) {
            return mContext;
        }
        if (MobileXSdk.getContext() != null) {
            return MobileXSdk.getContext();
        }
        return null;
    }

    /**
     * Same as the three-argument overload with logging left disabled.
     */
    public void initOss(Application context, InitOssListener listener) {
        initOss(context, false, listener);
    }

    /**
     * Records one read of objKey in the persisted log and flushes the log when it reaches MAX_SIZE
     * entries, or when the entry before this one is older than MAX_INTERVAL. With a single entry
     * it only records. Any parse or storage error is logged and swallowed.
     */
    public void statAction(String objKey) {
        if (TextUtils.isEmpty(objKey)) {
            return;
        }
        try {
            String[] objKeys = saveLogs(objKey);
            if (objKeys.length > 0) {
                UploadLog.errorAlt("FileClient", "文件上传埋点条数-------> size: " + objKeys.length);
                if (objKeys.length >= MAX_SIZE) {
                    UploadLog.errorAlt("FileClient", "文件上传超过条数埋点");
                    uploadActions(objKeys);
                } else if (objKeys.length > 1) {
                    // Entries have the form "key:millis". Index length - 2 is the entry saved just
                    // before this one; if it was written 12 000 ms ago, the distance exceeds 10
                    // 000 and the log is flushed.
                    long last = Long.parseLong(objKeys[objKeys.length - 2].split(":")[1]);
                    long distance = System.currentTimeMillis() - last;
                    UploadLog.errorAlt("FileClient", "文件上传间隔" + distance + "毫秒埋点");
                    if (distance > MAX_INTERVAL) {//超过10s
                        uploadActions(objKeys);
                    }
                }
            }
        } catch (Exception e) {
            UploadLog.errorAlt("FileClient", "数据埋点异常");
        }
    }

    /**
     * Sends the logged keys unless a flush is already running. Any exception is logged, not
     * thrown.
     */
    public void uploadActions(String[] objKeys) {
        try {
            if (isUploading) {
                return;
            }
            // The log is emptied before sending, so reads recorded while the request runs start a
            // new batch instead of being sent twice.
            cleanLogs();
            isUploading = true;
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < objKeys.length; i++) {
                // Drops the timestamp, e.g. "a/b.jpg:1700" becomes "a/b.jpg".
                keys.add(objKeys[i].split(":")[0]);
            }
            uploadLogs(keys, new UploadCallback() {
                @Override
                public void onFinished() {
                    isUploading = false;
                }
            });
            UploadLog.errorAlt("FileClient", "objKeys：" + keys);
        } catch (Exception e) {
            UploadLog.errorAlt("FileClient", "文件上传埋点异常");
        }
    }

    /**
     * Returns the cached link only if the link stays valid for more than 10 s. For example, with
     * an expiry 8000 ms ahead the entry is removed and "" is returned, and the caller then builds
     * a fresh link.
     */
    public String getLocalUrl(String orcObjKey) {
        String orcObjKey_value = mOssUrlCache.get(orcObjKey);
        if (!TextUtils.isEmpty(orcObjKey_value)) {
            String[] values = orcObjKey_value.split(";");
            String url = values[0];
            long validateTime = Long.parseLong(values[1]);
            long distance = 10 * 1000;
            if ((System.currentTimeMillis() + distance) < validateTime) {//10s缓冲期间
                UploadLog.errorAlt("FileClient", "getLocalUrl-------> 缓存中拿到了值: " + orcObjKey_value);
                return url;
            } else {//失效，删除缓存值
                mOssUrlCache.remove(orcObjKey);
            }
        }
        return "";
    }

    /**
     * Builds a presigned link through the read client, with a lifetime no longer than the config
     * token's. Results are cached per style, watermark and video flag. Also records the read and
     * reports links with a certain host.
     */
    private String getNormalFullUrl(OssConfig config, String orcObjKey, long time, String style, boolean needWater, boolean isCheckViedeo) {//普通非cdn的全路径
        UploadLog.errorAlt("FileClient", "getFileFullUrl:" + orcObjKey);
        statAction(orcObjKey);
        String fullUrl = "";
        String cacheKey = orcObjKey + style + needWater;
        String bucketName = config.getBucketName();
        UploadLog.errorAlt("FileClient", "getFileFullUrl-------> objkey: " + orcObjKey + " bucketName: " + bucketName + " " + style);
        // The cache key is the object key with the style, needWater and isCheckViedeo appended, e.g.
        // "a/b.jpgfalsefalse", so links of other styles, watermarked and video-frame links are cached
        // separately.
        fullUrl = getLocalUrl(cacheKey + isCheckViedeo);
        if (TextUtils.isEmpty(fullUrl)) {
            // Example: a requested 14400 s with a token expiring in 3000 s becomes about 3000 s,
            // so the link never outlives the credentials that signed it.
            time = time > 0 ? time : DEFAULT_TIME;//默认4个小时
            if (time * 1000L + System.currentTimeMillis() >= config.getExpirationLong()) {//如果时间戳在过期中
                time = (config.getExpirationLong() - System.currentTimeMillis()) / 1000;
            }
            UploadLog.errorAlt("FileClient", "系统时间:" + System.currentTimeMillis() + "令牌到期时间：" + config.getExpirationLong() + "链接缓存时间: " + time);
            // A non-positive time means the token has already expired; fullUrl stays "", which is
            // returned.
            if (time <= 0) {//长时间未获取配置 令牌失效，url不可用
                UploadLog.errorAlt("FileClient", "长时间未获取配置 令牌失效，url不可用，请重新刷新页面");
            } else {
                // Re-initialised on each miss, because configs for different buckets carry
                // different domains and credentials.
                ossReadUtil.initOssClient(getContext(), config.getDomain(), config.getAccessKeyId(), config.getAccessKeySecret(), config.getSecurityToken());
                // Non-video links go through switchStyle so only functions the domain supports
                // survive; the video case passes the caller's style unchanged.
                if (!isCheckViedeo) {//如果为视频截帧的情况不用关心多样
                    String ossStyle = switchStyle(config, style, needWater);
                    fullUrl = ossReadUtil.presignUrl(bucketName, orcObjKey, time, ossStyle);//样式是否传支持多样
                } else {
                    fullUrl = ossReadUtil.presignUrl(bucketName, orcObjKey, time, style);
                }
                // Cache life is capped at one hour: a 14400 s link is cached for 3600 s, a 1800 s
                // link for 1800 s, and getLocalUrl still drops it 10 s early.
                time = time > 3600 ? 3600 : time;//缓存时间最长1小时
                String orcObjKey_value = fullUrl + ";" + (System.currentTimeMillis() + time * 1000L);
                mOssUrlCache.put(cacheKey + isCheckViedeo, orcObjKey_value);
            }
        }

        UploadLog.debugAlt("FileClient", "getFileFullUrl-------> fullUrl: " + fullUrl);
        // Links containing this host are reported through reportError, at most once per bucket
        // until the flag is cleared.
        if (fullUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
            reportError(bucketName, orcObjKey, fullUrl);
        }
        return fullUrl;
    }

    /**
     * The per-bucket flag is set before the request and is not reset on failure.
     * ClientDataStore.clear() in initOss is what allows a new report.
     */
    private void reportError(String bucketName, String orcObjKey, String fullUrl) {
        if (!ClientDataStore.getInstance().getBoolean("error_report" + bucketName)) {//一次登录只上报一次
            UploadLog.debugAlt("FileClient", "上报错误链接: ");
            ClientDataStore.getInstance().put("error_report" + bucketName, true);//无论成功或者失败都为true 不用针对异常情况处理
            // The observer ignores every result and error; the report is fire-and-forget.
            UploadApi.getInstance().reportError(orcObjKey, fullUrl).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultBean>() {

                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onNext(ResultBean resultBean) {}

                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {}
            });
        }
    }

    /**
     * Keeps only the steps of style whose function the config's domain supports. For example,
     * "image/resize,w_100/watermark,image_x" splits on "/"; each segment is looked up by the text
     * before its first comma; unknown or unsupported segments are dropped; a kept watermark gets
     * the configured image. Survivors are rejoined under "image/". Returns "" when config or its
     * function list is null.
     */
    private String switchStyle(OssConfig config, String style, boolean needWater) {
        String ossStyle = "";
        if (config == null) return ossStyle;
        List<Integer> functionList = config.getFunctions();
        if (functionList == null) return ossStyle;
        if (!TextUtils.isEmpty(style)) {
            String[] styleArray = style.split("/");
            StringBuffer buffer = new StringBuffer();
            for (String str : styleArray) {
                String[] styleStr = str.split(",");
                String function = styleStr[0];
                if (!TextUtils.isEmpty(function)) {
                    OssTypeEnum typeEnum = OssTypeEnum.getOssType(function);
                    if (typeEnum != null) {
                        if (functionList.contains(typeEnum.getValue())) {//如果当前域名支持该功能
                            if (typeEnum == OssTypeEnum.WATERMARK && !TextUtils.isEmpty(config.getWatermark())) {
                                str = changeWaterImage(styleStr, config.getWatermark());//水印图片替换为配置中的水印
                            }
                            buffer.append(str).append("/");
                        }
                    }
                }
            }
            if (buffer.length() > 0) {
                // Removes the trailing "/" left by the loop.
                ossStyle = "image/" + buffer.substring(0, buffer.length() - 1);
            }
        }
        // A forced watermark is added only when the config has a watermark image and lists the
        // watermark function. It is appended after any kept steps, with fixed position parameters,
        // unless the style already contains one.
        if (needWater) {//必须加水印的情况 样式中未带水印时追加
            if (!TextUtils.isEmpty(config.getWatermark()) && functionList.contains(OssTypeEnum.WATERMARK.getValue())) {
                if (!ossStyle.contains("watermark")) {
                    String start = ossStyle.length() > 0 ? ossStyle + "/watermark,image_" : "image/watermark,image_";
                    ossStyle = start + config.getWatermark() + ",g_se,x_10,y_10";
                }
            }
        }
        return ossStyle;
    }

    /**
     * Routes a key or link to a URL. Absolute links are looked up by host; relative paths are
     * looked up by their first segment, first as a bucket and then as a domain. Any case that
     * matches no config returns the input unchanged. refreshOssReadConfig fetches asynchronously,
     * so this call still uses the configs already in memory.
     */
    private String getFileUrl(String uuidUrl, long time, String style, boolean needWater, boolean isCheckViedeo) {
        UploadLog.errorAlt("FileClient", "getFileUrl#urlPath=" + uuidUrl + "#expiredTimeInSeconds=" + time + "#style=" + style + "#needWater=" + needWater + "#isVideo=" + isCheckViedeo);
        if (TextUtils.isEmpty(uuidUrl)) return "";
        getLocalReadConfig();
        refreshOssReadConfig();
        String srcPath = uuidUrl;
        // Links that already carry signature parameters are returned as they are; other absolute
        // links are matched by host.
        if (srcPath.startsWith("http://") || srcPath.startsWith("https://")) {
            if (isFullUrl(srcPath)) {//判断是否为完整路径 如果为完整路径 直接返回
                UploadLog.errorAlt("FileClient", "完整路径返回");
                return uuidUrl;
            }//网络链接解析域名
            try {
                URL url = new URL(srcPath);
                OssConfig config = mDomainConfigs.get(url.getAuthority());
                if (config != null) {
                    String domainType = config.getDomainType();//区分cdn和云存储
                    if ("cdn".equals(domainType)) {
                        UploadLog.errorAlt("FileClient", "cdn 场景1");
                        return getCdnUrl(srcPath);
                    } else {
                        String path = url.getPath();
                        if (path.startsWith("/")) {
                            path = path.replaceFirst("/", "");
                        }
                        UploadLog.errorAlt("FileClient", "fullurl 场景1");
                        return getNormalFullUrl(config, path, time, style, needWater, isCheckViedeo);
                    }
                }
            } catch (Exception e) {
            }
        } else { //相对路径
            // For "bkt/a.jpg" this looks up config "bkt"; a path without "/" gives "" and normally
            // matches nothing.
            String bucketName = getBucketNameWithObjkey(srcPath);
            OssConfig ossConfig = mOssReadConfigs.get(bucketName);
            if (ossConfig != null) {//objkey模式
                String domainType = ossConfig.getDomainType();//区分cdn和云存储
                if ("cdn".equals(domainType)) {
                    UploadLog.errorAlt("FileClient", "cdn 场景2");
                    // A CDN bucket builds an absolute link from the config's protocol and domain,
                    // so getCdnUrl can parse and sign it.
                    String cdnUrl = ossConfig.getProtocolType() + "://" + ossConfig.getDomain() + "/" + srcPath;
                    return getCdnUrl(cdnUrl);
                } else {
                    UploadLog.errorAlt("FileClient", "fullurl 场景2");
                    return getNormalFullUrl(ossConfig, srcPath, time, style, needWater, isCheckViedeo);
                }
            } else {//判断是不是云环境路径
                // The first segment may instead be a host written without a scheme, e.g.
                // "cdn.host/a.jpg".
                OssConfig config = mDomainConfigs.get(bucketName);
                if (config != null) {
                    if (isFullUrl(srcPath)) {//判断是否为完整路径 如果为完整路径 直接返回
                        UploadLog.errorAlt("FileClient", "完整路径 缺少协议返回");
                        return config.getProtocolType() + "://" + srcPath;
                    }
                    String domainType = config.getDomainType();//区分cdn和云存储
                    if ("cdn".equals(domainType)) {
                        String cdnUrl = config.getProtocolType() + "://" + srcPath;
                        UploadLog.errorAlt("FileClient", "cdn 场景3");
                        return getCdnUrl(cdnUrl);
                    } else {
                        // Removes the host and the following "/", so "host/a/b.jpg" becomes
                        // "a/b.jpg".
                        String path = srcPath.replace(bucketName, "").replaceFirst("/", "");
                        UploadLog.errorAlt("FileClient", "fullurl 场景3");
                        return getNormalFullUrl(config, path, time, style, needWater, isCheckViedeo);
                    }
                }

            }
        }
        // Reached when no config matches, or when parsing an absolute link throws, since that
        // exception is swallowed.
        UploadLog.errorAlt("FileClient", "原url 返回场景");
        return uuidUrl;

    }

    /**
     * Sets up logging, the context and MMKV. It then loads cached read config, clears link and
     * store caches, and fetches fresh read config. The listener runs after the fetch, together
     * with an analytics event carrying the elapsed time and status.
     */
    public void initOss(Application context, boolean enabled, InitOssListener listener) {
        UploadLog.enabled = enabled;
        mContext = context;
        MMKV.initialize(context);
        // Registers the read-config endpoint for HTTP monitoring under a named event.
        NormalAnalytics.addHttpMonitorEventUrl("storage-gateway-api/gateway/oss/config/v2/read.do", "tcenter_file_sdk_read_config_api");
        String initMonitorEvent = "tcenter_file_sdk_init";//初始化耗时上报事件
        NormalAnalytics.monitorStart(initMonitorEvent);
        // The persisted read config is read before ClientDataStore.clear() runs, so the maps are
        // filled from the last session before the store is wiped.
        getLocalReadConfig();
        mOssUrlCache.clear();
        ClientDataStore.getInstance().clear();//清除一些固定的缓存信息
        getOssReadConfig(new InitOssListener() {
            @Override
            public void onFinish(boolean finish) {
                // monitorEnd returns the time since monitorStart above; the event also carries the
                // fetch's error fields when a failure was recorded.
                long time = NormalAnalytics.monitorEnd(initMonitorEvent);
                DataXEvent event = new DataXEvent();
                event.put("init_time", time);
                event.put("init_status", finish ? 1 : 0);
                if (!TextUtils.isEmpty(errorMsg)) {
                    event.put("error_msg", errorMsg);
                    event.put("error_code", errorCode);
                }
                DataXClickAgent.onEvent(mContext, initMonitorEvent, event);
                if (listener != null) {
                    listener.onFinish(finish);
                }
            }
        });
    }

    /**
     * Single uploads use downWardNum 1 and an empty scene code.
     */
    public void uploadFile(String path, UploadCallBack back) {
        uploadFile(path, 1, "", null, back);
    }

    public void uploadFile(String path, FileDetailParam fileDetailParam, UploadCallBack back) {
        uploadFile(path, 1, "", fileDetailParam, back);
    }

    /**
     * A scene code is required here; without one the callback gets -11 and no upload starts.
     */
    public void uploadAndCheckFile(String path, String uploadScene, UploadCallBack back) {
        if (TextUtils.isEmpty(uploadScene)) {
            back.onFail(-11, "sceneCode不能为空");
            return;
        }
        uploadFile(path, 1, uploadScene, null, back);
    }

    public void uploadAndCheckFile(String path, String uploadScene, FileDetailParam fileDetailParam, UploadCallBack back) {
        if (TextUtils.isEmpty(uploadScene)) {
            back.onFail(-11, "sceneCode不能为空");
            return;
        }
        uploadFile(path, 1, uploadScene, fileDetailParam, back);
    }


    /**
     * Returns "" when location is empty or no write config is in memory. This method does not load
     * the persisted write config itself.
     */
    public String getOssSavePath(String location) {
        if (mOsWriteConfig != null && !TextUtils.isEmpty(location)) {
            Date currentTime = new Date();
            return StsOssClient.buildObjectName(currentTime, location, ConfigUtils.getProductId(), ConfigUtils.getVestId(), ConfigUtils.getUserToken(),
                    mOsWriteConfig.getBucketName(), 1);
        }
        return "";
    }

    public void uploadMultiFile(List<String> paths, int deviceType, MultiUploadCallBack back) {
        uploadMultiFile(paths, deviceType, "", back);
    }

    public void uploadMultiFileAndCheck(List<String> paths, int deviceType, String sceneCode, MultiUploadCallBack back) {
        if (TextUtils.isEmpty(sceneCode)) {
            back.onFail(-11, "sceneCode不能为空");
            return;
        }
        uploadMultiFile(paths, deviceType, sceneCode, back);
    }

    /**
     * Loads the cached write config, then uploads a copy of paths one by one. An empty list fails
     * with -9; a call made while a batch runs returns without any callback.
     */
    private void uploadMultiFile(List<String> paths, int deviceType, String sceneCode, MultiUploadCallBack callBack) {
        getLocalWriteConfig();
        if (paths == null || paths.isEmpty()) {
            if (callBack != null) {
                callBack.onFail(-9, "上传资源路径不能为空");
            }
            return;
        }
        if (isMultiUploading) return;
        isMultiUploading = true;
        // The copy is consumed by recursionUpload, so the caller's list is left intact.
        List<String> pathsCopy = new ArrayList<>();
        pathsCopy.addAll(paths);
        List<UploadBean> beans = new ArrayList<>();
        List<Integer> failList = new ArrayList<>();
        recursionUpload(pathsCopy, deviceType, pathsCopy.size(), beans, failList, sceneCode, callBack);
    }

    /**
     * Uploads the head of paths and, from that upload's callback, recurses on the rest, so files
     * go one at a time in order. Once the list is empty it clears isMultiUploading and reports the
     * successes and failed indexes.
     */
    private void recursionUpload(List<String> paths, int deviceType, int total, List<UploadBean> beans, List<Integer> failList, String sceneCode, MultiUploadCallBack callBack) {
        if (paths.size() == 0) {//全部上传完成
            isMultiUploading = false;
            if (callBack != null) {
                callBack.onResult(beans, failList);
            }
            return;
        }
        uploadFile(paths.remove(0), deviceType, sceneCode, null, new UploadCallBack() {
            @Override
            public void onSuccess(String objKey, String objId, long width, long height) {
                // Example: total 3, after the first removal 2 remain, so index is 1; the bean gets
                // zero-based position 0, and progress reports 1 of 3.
                int index = total - paths.size();
                beans.add(new UploadBean(index - 1, objKey, objId, width, height));
                if (callBack != null) {
                    callBack.uploadProgress(index, total);
                }
                recursionUpload(paths, deviceType, total, beans, failList, sceneCode, callBack);
            }

            @Override
            public void onFail(int code, String message) {
                // Failures record the same zero-based position, so the success and failure lists
                // together cover every input index.
                int index = total - paths.size();
                failList.add(index - 1);
                if (callBack != null) {
                    callBack.uploadProgress(index, total);
                }
                recursionUpload(paths, deviceType, total, beans, failList, sceneCode, callBack);
            }

            @Override
            public void uploadProgress(long current, long total) {
            }
        });
    }

    /**
     * Sends an analytics event with the protocol, host and path of each link passed to getCdnUrl;
     * any error is ignored.
     */
    private void addDagEvent(URL url) {
        try {
            DataXEvent event = new DataXEvent();
            event.put("protocol", url.getProtocol());
            event.put("domain", url.getAuthority());
            event.put("path", url.getPath());
            event.put("sdkVersion", "1.0.3");
            event.put("funName", "getCdnUrl");
            event.put("dataProducerType", "android");
            DataXClickAgent.onEvent(getContext(), "ST-1002-0", event);
        } catch (Exception ignored) {

        }
    }

    /**
     * Rebuilds one comma-separated style segment, replacing any "image_" parameter with the
     * configured image, e.g. ["watermark","image_x","t_50"] with "w" gives
     * "watermark,image_w,t_50".
     */
    private String changeWaterImage(String[] styleArray, String watermark) {
        StringBuffer buffer = new StringBuffer();
        for (String str : styleArray) {
            if (str.startsWith("image_")) {
                buffer.append("image_" + watermark);
            } else {
                buffer.append(str);
            }
            buffer.append(",");
        }
        return buffer.substring(0, buffer.length() - 1);
    }

    /**
     * Signs a CDN link locally and caches it under the unsigned input URL. Returns "" when the
     * host has no config or anything throws, and the cached value when it is still fresh.
     */
    private String getCdnUrl(String urlPath) {
        String orginalUrl = urlPath;
        String fullUrl = "";
        try {
            URL url = new URL(urlPath);
            addDagEvent(url);
            String srcPath = url.getPath();
            fullUrl = getLocalUrl(orginalUrl);
            if (TextUtils.isEmpty(fullUrl)) {
                OssConfig config = mDomainConfigs.get(url.getAuthority());
                //拼接路径
                if (config != null) {
                    Calendar cal = Calendar.getInstance();
                    String key = "";
                    // AM_PM 0 means before noon, so the key used for signing changes between the
                    // two halves of the day.
                    if (cal.get(Calendar.AM_PM) == 0) { //上午
                        key = config.getAmKey();
                    } else {//下午
                        key = config.getPmKey();
                    }
                    // Expiry in epoch seconds, e.g. now at 1000 s with 600 effective seconds gives
                    // 1600.
                    Long expire = (System.currentTimeMillis()) / 1000 + config.getUrlEffectiveSecond(); //失效时间 = 当前时间 + ossUrlEffectiveSecond
                    String uId = UUID.randomUUID().toString().replace("-", "");//随机字符串
                    // The hash covers the encoded path, expiry, random id, the fixed 0 and the
                    // key, joined by "-"; Uri.encode leaves the listed characters unescaped.
                    // auth_key repeats the first three fields and adds the hash, so the key itself
                    // never appears in the link.
                    String hashValue = Md5Utils.md5(Uri.encode(srcPath, "@#&=*+-_.,:!?()/~'%\\") + "-" + expire + "-" + uId + "-" + 0 + "-" + key);
                    String authKey = expire + "-" + uId + "-" + 0 + "-" + hashValue;
                    //完整的url
                    fullUrl = url.getProtocol() + "://" + url.getAuthority() + srcPath + "?auth_key=" + authKey;
                    //设值
                    mOssUrlCache.put(orginalUrl, fullUrl + ";" + (System.currentTimeMillis() + (config.getUrlEffectiveSecond() * 1000L)));
                }
            }
        } catch (Throwable throwable) {
            UploadLog.errorAlt("FileClient", "Throwable:" + throwable.getMessage());
        }
        return fullUrl;
    }

    private String getBucketNameWithObjkey(String objKey) {
        if (TextUtils.isEmpty(objKey)) return "";
        // The bucket is the text before the first "/". For example, "bkt/dir/a.jpg" gives "bkt"; a key
        // without "/" has none and gives "".
        int slash = objKey.indexOf("/");
        return slash < 0 ? "" : objKey.substring(0, slash);
    }

    /**
     * Fills both read maps from the persisted JSON only when the bucket map is empty, so in-memory
     * entries are never overwritten here.
     */
    private void getLocalReadConfig() {
        if (mOssReadConfigs.isEmpty()) {
            String readCache = ClientDataStore.getInstance().getString(READ_CONFIG_KEY);//上次保存的读取配置
            if (!TextUtils.isEmpty(readCache)) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<OssConfig>>() {
                }.getType();
                List<OssConfig> lists = gson.fromJson(readCache, type);
                for (OssConfig config : lists) {
                    mOssReadConfigs.put(config.getBucketName(), config);
                    mDomainConfigs.put(config.getDomain(), config);
                }
                UploadLog.debug("FileClient", "===>>> getLocalReadConfig#success");
            }
        }
    }

    /**
     * Loads the persisted write config only when none is in memory.
     */
    private void getLocalWriteConfig() {
        if (mOsWriteConfig == null) {
            String writeCache = ClientDataStore.getInstance().getString(WRITE_CONFIG_KEY);//上次保存的写入配置
            if (!TextUtils.isEmpty(writeCache)) {
                Gson gson = new Gson();
                mOsWriteConfig = gson.fromJson(writeCache, OssConfig.class);
            }
        }
    }

    /***
     * 初始化拉取
     */
    private void getOssReadConfig(InitOssListener listener) {
        // While a fetch is in flight, the caller is answered at once with whether the current config is still valid.
        if (doConfig) {
            if (listener != null) listener.onFinish(checkConfigIsValid());
            return;
        }
        // Clears the previous failure so the init event reports only this fetch's outcome.
        doConfig = true;
        errorMsg = null;
        errorCode = -1;
        UploadApi.getInstance().getReadConfig().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultBean<FileConfig>>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(ResultBean<FileConfig> result) {
                if (UploadLog.enabled) {
                    try {
                        UploadLog.debugAlt("FileClient", "init#getOssReadConfig: #code=" + result.getCode() + "#msg=" + result.getMsg());
                    } catch (Exception e) {
                        UploadLog.errorAlt("FileClient", "init#getOssReadConfig#error=" + e.getMessage());
                    }
                } else {
                    UploadLog.debugAlt("FileClient", "init#getOssReadConfig: " +
                            result.getData() + "#code=" + result.getCode() + "#msg=" + result.getMsg());
                }
                // On code 0, the list is persisted and merged into both maps with put, so configs
                // missing from a new list stay in memory. The listener gets true even when the
                // data has no list.
                if (result.getCode() == 0) {
                    Gson gson = new Gson();
                    if (result.getData() != null) {
                        if (result.getData().getCloudStorageConfigList() != null) {
                            ClientDataStore.getInstance().put(READ_CONFIG_KEY, gson.toJson(
                                    result.getData().getCloudStorageConfigList()));
                            for (OssConfig config : result.getData().getCloudStorageConfigList()) {
                                mDomainConfigs.put(config.getDomain(), config);
                                mOssReadConfigs.put(config.getBucketName(), config);
                            }
                        }
                        if (listener != null) {
                            listener.onFinish(true);
                        }
                    } else if (listener != null) {//无配置数据
                        listener.onFinish(false);
                    }
                } else {
                    // A non-zero code is kept in errorCode and errorMsg for the init event.
                    errorCode = result.getCode();
                    errorMsg = result.getMsg() + "";
                    if (listener != null) {
                        UploadLog.error("FileClient", "init#fail#code=" + result.getCode());
                        listener.onFinish(false);
                    }
                }
                // The flag is cleared only after the listener runs, so a listener that starts
                // another fetch is answered from checkConfigIsValid instead.
                doConfig = false;
            }

            @Override
            public void onError(Throwable e) {
                UploadLog.error("FileClient", "init: " + e.getMessage());
                errorMsg = e.getMessage() + "";
                errorCode = -1;
                if (listener != null) {
                    listener.onFinish(false);
                }
                doConfig = false;
            }

            @Override
            public void onComplete() {}
        });
    }

    /***
     * 获取文件上传配置
     */
    private void getOssWriteConfig(InitOssWriteListener listener) {
        // While a write fetch is in flight, the caller gets code 2001 with whether the current
        // write config is still usable.
        if (doWriteConfig) {
            boolean isConfigNotValid = checkWriteIsNotValid();
            UploadLog.error("FileClient", "init#getOssWriteConfig#is in getWriteConfig#isConfigNotValid=" + isConfigNotValid);
            if (listener != null) {
                listener.onFinish(!isConfigNotValid, 2001, "getOssWriteConfig#too frequency");
            }
            return;
        }
        doWriteConfig = true;

        UploadApi.getInstance().getReadWriteConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<FileConfig>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<FileConfig> result) {
                        if (UploadLog.enabled) {
                            try {
                                UploadLog.debugAlt("FileClient", "init#getOssWriteConfig: #code=" + result.getCode() + "#msg=" + result.getMsg());
                            } catch (Exception e) {
                                UploadLog.errorAlt("FileClient", "init#getOssWriteConfig#error=" + e.getMessage());
                            }
                        } else {
                            UploadLog.debugAlt("FileClient", "init#getOssWriteConfig: " +
                                    result.getData() + "#code=" + result.getCode() + "#msg=" + result.getMsg());
                        }
                        if (result.getCode() == 0) {//请求成功了
                            Gson gson = new Gson();
                            //保存令牌
                            if (result.getData() != null) {
                                // Stored before the config list is read, so strict validation
                                // follows the server even if the list is empty.
                                ClientDataStore.getInstance().put(VALIDATE_FLAG, result.getData().getValidateFlag());
                                List<OssConfig> writeConfigs = result.getData().getCloudStorageConfigList();
                                if (writeConfigs != null && !writeConfigs.isEmpty()) {
                                    // Only the first entry of the list is used for writes.
                                    mOsWriteConfig = writeConfigs.get(0);
                                    ClientDataStore.getInstance().put(WRITE_CONFIG_KEY, gson.toJson(mOsWriteConfig));
                                }
                                if (result.getData().getAllowFileRuleList() != null) {
                                    allowFileRuleList = result.getData().getAllowFileRuleList();
                                    ClientDataStore.getInstance().put(RULE_CONFIG, gson.toJson(result.getData().getAllowFileRuleList()));
                                }
                                if (listener != null) {
                                    listener.onFinish(true, 0, "");
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFinish(false, 1001, "server data is empty");
                                }
                            }
                        } else { //接口返回错误码
                            if (listener != null) {
                                listener.onFinish(false, 1002, "server code is error#code=" + result.getCode());
                            }
                        }
                        doWriteConfig = false;
                    }

                    @Override
                    public void onError(Throwable e) {//网络出错
                        UploadLog.error("FileClient", "init: " + e.getMessage());
                        if (listener != null) {
                            listener.onFinish(false, 3001, "network error=" + e.getMessage());
                        }
                        doWriteConfig = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Refreshes read config (throttled) and loads the cached write config. If that write config is
     * missing or expires within 10 s, fetches a new one before uploading. Fetch failures reach the
     * callback with the fetch's code; a successful fetch that still gives no config fails with -7.
     */
    private void uploadFile(String path, int downWardNum, String uploadScene, FileDetailParam fileDetailParam, UploadCallBack back) {
        refreshOssReadConfig();
        getLocalWriteConfig();
        UploadLog.debugAlt("FileClient", "uploadFile#mOsWriteConfig " + mOsWriteConfig);
        if (checkWriteIsNotValid()) {//去拉取一次 如果依旧无法上传就是出问题了
            UploadLog.errorAlt("FileClient", "uploadFile: 时间戳即将过期 重新拉取配置 ");
            getOssWriteConfig(new InitOssWriteListener() {
                @Override
                public void onFinish(boolean finish, int code, String failMsg) {
                    UploadLog.debugAlt("FileClient", "uploadFile: 拉取配置结果 " + finish);
                    if (finish) {
                        if (mOsWriteConfig != null) {
                            startUpload(path, downWardNum, uploadScene, fileDetailParam, back);
                        } else if (back != null) {
                            back.onFail(-7, "未获取到写入配置");
                        }
                    } else if (back != null) {
                        back.onFail(code, failMsg);
                    }
                }
            });
        } else {
            startUpload(path, downWardNum, uploadScene, fileDetailParam, back);
        }
    }

    /**
     * Tags the upload with a random id for logging and finds the rule for the file's suffix.
     * Strict validation with no rule fails with -8. Otherwise the write client is re-initialised
     * with the write endpoint and credentials, and the upload is handed to it.
     */
    private void startUpload(String path, int downWardNum, String uploadScene, FileDetailParam fileDetailParam, UploadCallBack back) {
        String sid = StsOssClient.generateRandomId();//生成唯一id
        UploadLog.debugAlt("FileClient", "startUpload#开始上传#sid=" + sid);
        String suffix = FileUtils.getSuffix(path);
        FileRuleBean bean = getRuleConfig(suffix);
        UploadLog.debugAlt("FileClient", "startUpload#获取检测规则结束#sid=" + sid);
        if (ClientDataStore.getInstance().getBoolean(VALIDATE_FLAG) && bean == null) {//开启严格校验 且没有对应规则
            UploadLog.debugAlt("FileClient", "startUpload#文件上传规则异常#rule==null#sid=" + sid);
            back.onFail(-8, "文件上传规则异常");
            return;
        }
        ossWriteUtil.initOssClient(getContext(), mOsWriteConfig.getEndpoint(), mOsWriteConfig.getAccessKeyId(), mOsWriteConfig.getAccessKeySecret(), mOsWriteConfig.getSecurityToken());
        ossWriteUtil.upLoadFile(mOsWriteConfig, path, downWardNum, bean, uploadScene, fileDetailParam, sid, back);
    }

    /**
     * False when there are no read configs, or when any config expires within five minutes; e.g.
     * with an expiry at T, the config counts as invalid from T - 300000 ms on.
     */
    private boolean checkConfigIsValid() {
        if (mOssReadConfigs.isEmpty()) return false;
        //判断是否过期 保留5分钟
        for (OssConfig config : mOssReadConfigs.values()) {
            if (System.currentTimeMillis() > ((config.getExpirationLong()) - 300000)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when there is no write config or its expiry is less than 10 000 ms away, which leaves
     * time for the upload to start.
     */
    private boolean checkWriteIsNotValid() {
        return mOsWriteConfig == null || (mOsWriteConfig.getExpirationLong() < (System.currentTimeMillis() + 10000));
    }

    /**
     * Fetches read config only when REFRESH_INTERVAL has passed since the last fetch attempt and
     * the current configs are no longer valid. The timestamp is set only when a fetch starts, so a
     * valid config does not push the next check back.
     */
    private void refreshOssReadConfig() {
        long distance = Math.abs(System.currentTimeMillis() - lastRefreshReadConfigTime);
        if (distance <= REFRESH_INTERVAL) {
            UploadLog.debug("FileClient", "refreshOssReadConfig is too frequency,diff = " + distance);
            return;
        }
        if (checkConfigIsValid()) {//校验配置是否有效
            return;
        }
        // Cached links were signed with the old credentials, so they are dropped before new config
        // arrives.
        mOssUrlCache.clear(); //配置发生变化 缓存失效
        lastRefreshReadConfigTime = System.currentTimeMillis();
        UploadLog.debug("FileClient", "refreshOssReadConfig start");
        getOssReadConfig(new InitOssListener() {
            @Override
            public void onFinish(boolean finish) {
            }
        });
    }

    private void cleanLogs() {
        ClientDataStore.getInstance().put("localCacheKeys", "");//清空
    }

    /**
     * Appends "key:millis" to the persisted log and returns every entry, including the new one.
     * synchronized keeps the read, append and write from interleaving across threads.
     */
    private synchronized String[] saveLogs(String orcObjKey) {
        String originStr = ClientDataStore.getInstance().getString("localCacheKeys");
        if (TextUtils.isEmpty(originStr)) {
            originStr = orcObjKey + ":" + System.currentTimeMillis();
        } else {
            originStr += ";" + orcObjKey + ":" + System.currentTimeMillis();
        }
        ClientDataStore.getInstance().put("localCacheKeys", originStr);
        return originStr.split(";");
    }

    /**
     * Sends the keys in chunks of 50, one after another; for example, 120 keys go as 50, 50 and
     * 20. An error stops the chain and calls onFinished, so the rest of that batch is not sent.
     */
    private void uploadLogs(List<String> objKeys, UploadCallback back) {
        List<String> remainList = null;//剩余列表
        if (objKeys.size() > 50) {//一次最多请求50条 如果超过50条，需要拆分多次请求
            List<String> currentList = objKeys.subList(0, 50);
            remainList = objKeys.subList(50, objKeys.size());
            objKeys = currentList;
        }
        if (objKeys == null || objKeys.isEmpty()) {
            back.onFinished();
            return;
        }
        List<String> finalRemainList = remainList;
        UploadApi.getInstance().reportEvent(objKeys).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultBean resultBean) {
                UploadLog.errorAlt("FileClient", "文件上传埋点成功");
                if (finalRemainList != null && finalRemainList.size() > 0) {//剩余不为0 需要继续上传
                    uploadLogs(finalRemainList, back);
                } else {
                    back.onFinished();
                }
            }

            @Override
            public void onError(Throwable e) {
                UploadLog.errorAlt("FileClient", "文件上传埋点失败");
                back.onFinished();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reloads rules from the store when the list is empty. Returns the first rule whose suffix
     * list contains suffix; otherwise the last rule of the other file type, or null if neither
     * exists.
     */
    private FileRuleBean getRuleConfig(String suffix) {
        if ((allowFileRuleList == null || allowFileRuleList.isEmpty())) {
            String ruleCache = ClientDataStore.getInstance().getString(RULE_CONFIG);//上次保存的文件规则
            if (!TextUtils.isEmpty(ruleCache)) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<FileRuleBean>>() {
                }.getType();
                allowFileRuleList = gson.fromJson(ruleCache, type);
            }
        }
        FileRuleBean result = null;
        for (FileRuleBean ruleBean : allowFileRuleList) {
            if (ruleBean.getSuffixList().contains(suffix)) {//优先匹配到的文件后缀
                result = ruleBean;
                break;
            }
            if (ruleBean.getFileType() == StsOssClient.FILE_TYPE_OTHER) {//文件其他类型兼容
                result = ruleBean;
            }
        }
        return result;
    }

    //短路径模式进行短路径url拼接检测判断:根据相对路径判断url是否为带参url
    private boolean isFullUrl(String url) {
        // Signed CDN links carry auth_key; presigned links carry Expires, OSSAccessKeyId and
        // Signature together.
        return url.contains("auth_key=")||(url.contains("Expires") &&  url.contains("OSSAccessKeyId") && url.contains("Signature"));
    }

    /***
     * 解析文件权限
     * 路径中不包含/r_202202/ 时返回1，否则取路径的第8段作为权限值
     */
    public static int parseAcl(String url) {
        if (!url.contains("/" + VERSION_FLAG + "/")) {
            return 1;
        } else {
            return Integer.parseInt(url.split("/")[7]);
        }
    }
}
