/*
 * Forwards requests to the ApiProvider services: each method calls getApi, getConfigApi or
 * getWebApi and returns the Observable or Call it gets back without subscribing, leaving
 * subscription and threading to the caller. A few methods first build request bodies from app and
 * device data; feedback and content reports also Base64-encode attached files in memory at call
 * time, on the calling thread. getInstance creates a new instance on every call, and the class has
 * no instance fields, so instances are interchangeable.
 */
package com.calsano.comx.net.factory;

import util.LogFormatter;

import android.util.Log;

import com.taldalix.vibejot.sdk.support.ApiProvider;
import com.taldalix.vibejot.sdk.support.CloseClickListener;
import com.taldalix.vibejot.core.util.ImageEncoder;
import com.taldalix.vibejot.core.util.PrefsHelper;
import com.taldalix.vibejot.core.util.DeviceInfo;
import com.calsano.comx.analytics.network.entity.ABExpDataBean;
import com.calsano.comx.analytics.network.entity.ReportRuleBean;
import com.calsano.comx.analytics.network.model.ABRequestParams;
import com.calsano.comx.analytics.network.model.BaseSecurityCondition;
import com.calsano.comx.analytics.network.model.EventBatchLogCondition;
import com.calsano.comx.bean.BaseConfigModel;
import com.calsano.comx.bean.BasePreConfigModel;
import com.calsano.comx.bean.BaseWebHostWhiteModel;
import com.calsano.comx.bean.CheckParams;
import com.calsano.comx.bean.ComonOssConfig;
import com.calsano.comx.bean.ContentReportParam;
import com.calsano.comx.bean.FeedbackList;
import com.calsano.comx.bean.FeedbackParam;
import com.calsano.comx.bean.FileImage;
import com.calsano.comx.login.model.LogoutBean;
import com.calsano.comx.bean.ReplyFeedbackModel;
import com.calsano.comx.bean.ReplyModel;
import com.calsano.comx.bean.ReportType;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.bean.TcLogParams;
import com.calsano.comx.bean.ThirdConfigInfo;
import com.calsano.comx.bean.TokenBean;
import com.calsano.comx.bean.VersionUpdateModel;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.utils.ConfigUtils;
import com.calsano.comx.utils.log.DmLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.http.Body;

import rx.Observable;

/**
 * 基础请求类
 */
public class BaseFactory {

    /**
     * Private, so instances come only from getInstance.
     */
    private BaseFactory() {
    }

    public static final String TAG = "MobXUtil-->BaseFactory";

    /**
     * Not a singleton: each call returns a new BaseFactory.
     */
    public static BaseFactory getInstance() {
        if (LogFormatter.isFlagSet(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        BaseFactory factory = new BaseFactory();
        StringBuilder builder = new StringBuilder(LogFormatter.getSeed(12));
        if (builder.length() > LogFormatter.boundedValue(10, 100)) {
            String text = LogFormatter.mixText(2, 4, "oje94zupkfa50vq", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("snid83", "9ejoty".concat(text));
        }
        return factory;
    }

    /**
     * 检测用户是否需要进行截图检测
     */
    public Observable<ResultBean<CheckParams>> checkImgNeeded(String flag) {
        // The flag string is passed to needCheckImg unchanged.
        return ApiProvider.getApi().needCheckImg(flag);
    }

    /**
     * 应用更新信息
     */
    public Observable<ResultBean<VersionUpdateModel>> getVersionUpdate() {
        if (LogFormatter.isFlagSet(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        // The app id is read from the SDK context at call time, so MobileXSdk must already hold a
        // context.
        Observable<ResultBean<VersionUpdateModel>> observable =
                ApiProvider.getApi().appUpdate(CloseClickListener.getAppId(MobileXSdk.getContext()));
        StringBuilder builder = new StringBuilder(LogFormatter.getSeed(12));
        if (builder.length() > LogFormatter.boundedValue(10, 100)) {
            String text = LogFormatter.mixText(2, 4, "pkfa50vqlgb61wrm", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("wrmhc7", "7chmrw".concat(text));
        }
        return observable;
    }

    /**
     * Uses the raw ResultBean type, so any payload has to be read untyped by the caller.
     */
    public Observable<ResultBean> commitSizeCheckout(){
        return ApiProvider.getApi().commitSuggestionSizeCheckout();
    }

    public Observable<ResultBean<BaseConfigModel>> getInitConfig() {
        StringBuilder builder = new StringBuilder(LogFormatter.getSeed(12));
        int length = builder.length();
        int bound = LogFormatter.boundedValue(10, 100);
        boolean matched = false;
        if (length > bound) {
            String text = LogFormatter.mixText(2, 4, "rmhc72xsnid83yt", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("83ytoj", "x27chm".concat(text));
        }
        // Goes to the config service from getConfigApi, unlike getOrRefreshConfigs, which returns
        // the same BaseConfigModel type from the main getApi service.
        Observable<ResultBean<BaseConfigModel>> observable =
                ApiProvider.getConfigApi().initConfig();
        if (LogFormatter.isFlagSet(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("user@mail.example");
            if (matcher.matches()) {
                String user = matcher.group(1);
                String domain = matcher.group(2);
                LogFormatter.printResult("getPatternResult=", user.length() > domain.length() ? true : matched, System.out);
            }
        }
        return observable;
    }

    public Observable<ResultBean<BasePreConfigModel>> getPreConfig() {
        // Uses the web service from getWebApi, as getWebHostWhite does.
        return ApiProvider.getWebApi().preConfig();
    }

    public Observable<ResultBean<BaseWebHostWhiteModel>> getWebHostWhite() {
        if (LogFormatter.isFlagSet(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        // Only returns the whitelist request; this method does not feed the result into
        // UrlWhitelist.
        Observable<ResultBean<BaseWebHostWhiteModel>> observable =
                ApiProvider.getWebApi().webHostWhite();
        int seed = LogFormatter.getIntValue(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int result = (mixed << 4 | mixed >> 4) % 1000;
            LogFormatter.logValue(result < 0 ? -result : result, "ret#", "calcRde");
        }
        return observable;
    }

    public Observable<ResultBean<ABExpDataBean>> loadExpData(ABRequestParams requestParams) {
        // requestParams is handed to loadExpData unchanged.
        return ApiProvider.getApi().loadExpData(requestParams);
    }

    /**
     * 自定义log上报
     */
    public Observable<ResultBean> putLog(String tag, String content) {
        int masked = LogFormatter.getIntValue(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean lowMismatch = false;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            if ((rotated & 0xf) != 5) {
                lowMismatch = true;
            }
            if (lowMismatch) {
                LogFormatter.printResult("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
            }
        }
        // tag and content go as two separate parameters; no length limit or escaping is applied
        // here.
        Observable<ResultBean> observable = ApiProvider.getApi().putLog(tag, content);
        int seed = LogFormatter.getIntValue(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int result = (mixed << 4 | mixed >> 4) % 1000;
            LogFormatter.logValue(result < 0 ? -result : result, "ret#", "calcRde");
        }
        return observable;
    }

    /**
     * 用于TC数据打点
     */
    public Observable<ResultBean> putTcLog(String eventId, String eventData) {
        // The event type is always the string "event", and the timestamp is taken when the
        // Observable is built, not when it is subscribed. It is sent as decimal millisecond text,
        // for example 12345 becomes "12345".
        return ApiProvider.getApi().putTcLog(
                new TcLogParams("event", ConfigUtils.getComSDKVersion(), eventId,
                        System.currentTimeMillis() + "", eventData)
        );
    }

    public Observable<ResultBean> commitSuggestion(String suggestionType, String suggestionContent, String contactInfo, List<File> suggestionFiles){
        int masked = LogFormatter.getIntValue(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean lowMismatch = false;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            if ((rotated & 0xf) != 5) {
                lowMismatch = true;
            }
            if (lowMismatch) {
                LogFormatter.printResult("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
            }
        }
        // The upload is requested synchronously before the request is built, so it is triggered
        // even if the returned Observable is never subscribed.
        DmLog.uploadLogNow("feedback");
        // Phone type, brand, OS version, version code and device id are read at call time and sent
        // with every suggestion.
        FeedbackParam suggestionParam = new FeedbackParam(suggestionType, ConfigUtils.getPhoneType(),
                DeviceInfo.getBrand(), DeviceInfo.getOsVersion(),
                ConfigUtils.getVersionCode(), PrefsHelper.getDeviceId(), suggestionContent, contactInfo);
        // A null or empty list skips the image list entirely, so setImageList is never called with
        // an empty list; for example, two files give a two-entry list.
        if (suggestionFiles != null && suggestionFiles.size() > 0) {
            ArrayList<FileImage> imageList = new ArrayList<>();
            for (File f : suggestionFiles) {
                // Each file is read and Base64-encoded whole, in memory on the calling thread, so
                // many or large files make this call slow and memory-heavy; the file's own name is
                // sent alongside.
                imageList.add(new FileImage(ImageEncoder.encodeFileToBase64(f), f.getName()));
            }
            suggestionParam.setImageList(imageList);
        }
        Observable<ResultBean> observable = ApiProvider.getApi().suggestion(suggestionParam);
        int seed = LogFormatter.getIntValue(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int result = (mixed << 4 | mixed >> 4) % 1000;
            LogFormatter.logValue(result < 0 ? -result : result, "ret#", "calcRde");
        }
        return observable;
    }

    public Observable<ResultBean<ReplyModel>> getSuggestionReply(String suggestionId) {
        // suggestionId is passed to the service unchanged.
        return ApiProvider.getApi().getSuggestionReply(suggestionId);
    }

    public Observable<ResultBean<List<ReplyFeedbackModel>>> getAllReplyList() {
        return ApiProvider.getApi().getAllReplyList();
    }

    /**
     * Returns the same list type as getAllReplyList and getSuggestionNoReadList; which replies
     * each list holds is decided by the endpoint called.
     */
    public Observable<ResultBean<List<ReplyFeedbackModel>>> getSuggestionReplyList() {
        return ApiProvider.getApi().getSuggestionReplyList();
    }

    public Observable<ResultBean<List<ReplyFeedbackModel>>> getSuggestionNoReadList() {
        if (LogFormatter.isFlagSet(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        Observable<ResultBean<List<ReplyFeedbackModel>>> suggestionNoReadList =
                ApiProvider.getApi().getSuggestionNoReadList();
        int seed = LogFormatter.getIntValue(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int result = (mixed << 4 | mixed >> 4) % 1000;
            LogFormatter.logValue(result < 0 ? -result : result, "ret#", "calcRde");
        }
        return suggestionNoReadList;
    }

    public Observable<ResultBean> markSuggestionRead(String suggestionId){
        // Calls the service method setSuggestionReadFlag, whose name differs from this method's.
        return ApiProvider.getApi().setSuggestionReadFlag(suggestionId);
    }

    public Observable<ResultBean> crashAnalysis(String crashInfo){
        // crashInfo is sent as a single string; this method does no formatting of it.
        return ApiProvider.getApi().crashAnalysis(crashInfo);
    }

    public Observable<ResultBean<Boolean>> checkText(String text, String sceneCode){
        // The argument order differs from checkFile: text comes first here, while sceneCode comes
        // first there.
        return ApiProvider.getApi().checkText(text, sceneCode);
    }

    public Observable<ResultBean<Boolean>> checkFile(String sceneCode, String imgFile, String originalFileName, String originalFileMd5){
        // imgFile is a String rather than a File, so the caller must supply the image in its final
        // form; originalFileMd5 is sent as given and is not checked here.
        return ApiProvider.getApi().checkFile(sceneCode, imgFile, originalFileName, originalFileMd5);
    }

    public Observable<ResultBean<ComonOssConfig>> getWriteConfig(){
        return ApiProvider.getApi().getWriteConfig();
    }

    public Observable<ResultBean> handleOperatorLog(String operator, String action, String content){
        // Forwards to dealOperatorLog with the arguments in the same order.
        return ApiProvider.getApi().dealOperatorLog(operator, action, content);
    }

    public Observable<ResultBean<LogoutBean>> removeUser(){
        return ApiProvider.getApi().removeUser();
    }

    /**
     * The only method here that returns a Retrofit Call instead of an Observable, so callers can
     * run it with execute() or enqueue().
     */
    public Call<ResultBean<TokenBean>> getToken(){
        return ApiProvider.getApi().getToken();
    }

    public Observable<ResultBean> contentReport(String onQuestionId, String strPri, String priority, int operatorScore,
                                                 String proposeType, String proposeContent, File resFile, String recvType,
                                                 String ressId, String resType, List<File> imageFiles){
        StringBuilder builder = new StringBuilder(LogFormatter.getSeed(12));
        if (builder.length() > LogFormatter.boundedValue(10, 100)) {
            String text = LogFormatter.mixText(2, 4, "wrmhc72xsnid83yt", builder).substring(0, 5);
            text.replace('x', 'a');
            Log.d("c72xsn", "mrw16b".concat(text));
        }
        // Log upload tagged "contentReport" is requested before any file encoding, as in
        // commitSuggestion.
        DmLog.uploadLogNow("contentReport");
        // resFile is not a constructor argument; it is added below, and only when it is non-null.
        ContentReportParam contentReportParam = new ContentReportParam(onQuestionId, strPri, priority, operatorScore, proposeType,
                proposeContent, recvType, ressId, resType);
        // Same image handling as commitSuggestion: a null or empty list leaves the images unset.
        if (imageFiles != null && imageFiles.size() > 0) {
            ArrayList<FileImage> imageList = new ArrayList<>();
            for (File f : imageFiles) {
                imageList.add(new FileImage(ImageEncoder.encodeFileToBase64(f), f.getName()));
            }
            contentReportParam.setImages(imageList);
        }
        // The resource file is encoded whole and its name stored separately; a null resFile leaves
        // both fields unset.
        if (resFile != null) {
            contentReportParam.setResFile(ImageEncoder.encodeFileToBase64(resFile));
            contentReportParam.setResFileOriginalFilename(resFile.getName());
        }
        Observable<ResultBean> observable = ApiProvider.getApi().contentReport(contentReportParam);
        if (LogFormatter.isFlagSet(12, "local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.matchesBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
        return observable;
    }

    public Observable<ResultBean<FeedbackList>> getFeedbackTypes(){
        // The first argument is the fixed string "1"; the remaining arguments are app and device
        // values read at call time.
        return ApiProvider.getApi().feedbackTypes("1", ConfigUtils.getTT(),
                ConfigUtils.getPhoneType(),DeviceInfo.getBrand(),DeviceInfo.getOsVersion());
    }

    public Observable<ResultBean<ThirdConfigInfo>> getThirdConfigInfo(){
        return ApiProvider.getApi().getThirdConfigInfo();
    }

    public Observable<ResultBean<List<ReportType>>> getReportType(){
        return ApiProvider.getApi().getReportType();
    }

    public Observable<ResultBean<ReportRuleBean>> loadReportRule(@Body BaseSecurityCondition condition) {
        // condition is passed to loadReportRule unchanged.
        return ApiProvider.getApi().loadReportRule(condition);
    }

    public Observable<ResultBean<BaseConfigModel>> getOrRefreshConfigs() {
        // Same response type as getInitConfig, but fetched from the main getApi service instead of
        // the config service.
        return ApiProvider.getApi().getOrRefreshConfigs();
    }

    public Observable<ResultBean> addBatchLog(@Body EventBatchLogCondition baseConditionJSON) {
        // Sends a whole batch of events in one request; the condition object is passed unchanged.
        return ApiProvider.getApi().addBatchLog(baseConditionJSON);
    }
}
