/*
 * Holds one OSS client built from STS credentials and uses it to sign read links and to upload
 * files. initOssClient must run first; presignUrl and upLoadFile read the volatile client once
 * into a local, so a concurrent re-init does not change a call already under way. upLoadFile moves
 * the work to an RxJava io thread, where doUpload measures and checks the file, calls UploadApi
 * with blocking waits, PUTs to OSS with retries and reports through mainHandler. Failures carry
 * either a negative CODE_ constant or the server's own code and message.
 */
package com.calsano.comx.upload.client;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.upload.api.UploadApi;
import com.calsano.comx.upload.callback.UploadCallBack;
import com.calsano.comx.upload.model.ClrTypeEnum;
import com.calsano.comx.upload.model.FileBean;
import com.calsano.comx.upload.model.FileDetailParam;
import com.calsano.comx.upload.model.FileRuleBean;
import com.calsano.comx.upload.model.OssConfig;
import com.calsano.comx.utils.ConfigUtils;
import com.taldalix.vibejot.core.util.Md5Util;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 一个 OSS 客户端(STS 临时凭证)：读链接签名与文件上传。
 * 上传流程：规则校验(大小/宽高/后缀) → MD5 → put-check.do → OSS PUT(带进度) → put-info.do → onSuccess。
 * 回调都在主线程。
 */
public class StsOssClient {
    private static final String TAG = "StsOssClient";
    /**
     * 对象路径中的版本段，FileClient.parseAcl 按它取权限段
     */
    private static final String VERSION_FLAG = "r_202202";
    //其他类型文件
    public static final int FILE_TYPE_OTHER = 9;
    //默认权限
    private static final int DEFAULT_ACL = 1;

    /**
     * Local failure codes are negative; when put-check or put-info is rejected, the server's code
     * is passed on instead, so onFail can receive either kind.
     */
    private static final int CODE_FILE_NOT_EXIST = -1;
    private static final int CODE_SIZE_LIMIT = -2;
    private static final int CODE_WIDTH_HEIGHT_LIMIT = -3;
    private static final int CODE_SUFFIX_LIMIT = -4;
    private static final int CODE_CHECK_ERROR = -5;
    private static final int CODE_OSS_ERROR = -6;
    private static final int CODE_INFO_ERROR = -10;

    /**
     * Bound to the main looper, so callbacks posted here run on the UI thread whichever io thread
     * did the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a client assigned inside the synchronized init is visible to threads that
     * read it without locking.
     */
    private volatile OSSClient ossClient;
    /**
     * These four fields record what the current client was built from and are compared on the next
     * init; they are written only after a client is built.
     */
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public StsOssClient() {
    }

    /**
     * 用 STS 凭证初始化客户端；凭证与 endpoint 都未变化时沿用原客户端
     */
    public synchronized void initOssClient(Context context, String endpoint, String akId, String akSecret, String stsToken) {
        // TextUtils.equals treats two nulls as equal, so re-initializing with identical values,
        // null token included, keeps the existing client.
        if (ossClient != null && TextUtils.equals(this.endpoint, endpoint) && TextUtils.equals(this.accessKeyId, akId)
                && TextUtils.equals(this.accessKeySecret, akSecret) && TextUtils.equals(this.securityToken, stsToken)) {
            return;
        }
        // The token may be empty, but without context, endpoint, key id or secret the old client
        // is dropped, so later uploads fail with "not initialized".
        if (context == null || TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(akId) || TextUtils.isEmpty(akSecret)) {
            UploadLog.error(TAG, "initOssClient#缺少必要参数");
            ossClient = null;
            return;
        }
        try {
            // A null token is handed to the provider as an empty string.
            OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(akId, akSecret, stsToken == null ? "" : stsToken);
            ossClient = new OSSClient(context, endpoint, provider);
            this.endpoint = endpoint;
            this.accessKeyId = akId;
            this.accessKeySecret = akSecret;
            this.securityToken = stsToken;
        } catch (Exception e) {
            UploadLog.error(TAG, "initOssClient#error=" + e.getMessage());
            ossClient = null;
        }
    }

    /**
     * 生成带签名的读链接
     *
     * @param style x-oss-process 处理样式，为空时不带
     * @return 失败时返回""
     */
    public String presignUrl(String bucket, String objKey, long expireSec, String style) {
        // One read of the volatile field, so the null check and the signing use the same client.
        OSSClient client = ossClient;
        if (client == null || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(objKey)) {
            return "";
        }
        try {
            GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(bucket, objKey, expireSec);
            if (!TextUtils.isEmpty(style)) {
                request.setProcess(style);
            }
            // A null URL is turned into "" like the other failures, so callers only test for
            // empty.
            String url = client.presignConstrainedObjectURL(request);
            return url == null ? "" : url;
        } catch (ClientException e) {
            UploadLog.error(TAG, "presignUrl#error=" + e.getMessage());
            return "";
        }
    }

    /**
     * 上传文件
     *
     * @param config      写配置
     * @param path        本地文件路径
     * @param downWardNum OSS 上传的尝试次数，至少1次
     * @param rule        文件规则，为空时不校验
     * @param sceneCode   场景编码，为空时不做场景校验
     * @param detailParam 视频、音频、图片额外参数
     * @param sid         本次上传的标识，用于日志
     */
    public void upLoadFile(OssConfig config, String path, int downWardNum, FileRuleBean rule, String sceneCode,
                           FileDetailParam detailParam, String sid, UploadCallBack back) {
        // Captured before scheduling: the upload uses the client present at call time even if
        // initOssClient replaces it before the task runs.
        final OSSClient client = ossClient;
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    // A count of 0 or below becomes one attempt, e.g. downWardNum 0 gives tryNum
                    // 1.
                    doUpload(client, config, path, Math.max(1, downWardNum), rule, sceneCode, detailParam, sid, back);
                } catch (Exception e) {
                    UploadLog.error(TAG, "upLoadFile#error=" + e.getMessage() + "#sid=" + sid);
                    postFail(back, CODE_OSS_ERROR, "文件上传失败");
                }
            }
        });
    }

    private void doUpload(OSSClient client, OssConfig config, String path, int tryNum, FileRuleBean rule, String sceneCode,
                          FileDetailParam detailParam, String sid, UploadCallBack back) throws Exception {
        // The file is checked before the client, so a missing file is reported even when no client
        // exists.
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.isFile()) {
            postFail(back, CODE_FILE_NOT_EXIST, "文件不存在");
            return;
        }
        if (client == null || config == null) {
            postFail(back, CODE_OSS_ERROR, "上传客户端未初始化");
            return;
        }
        String fileName = file.getName();
        // The suffix is lower-case without a dot (photo.JPG gives "jpg"), and the rule's suffix
        // list is matched against it exactly.
        String suffix = FileUtils.getSuffix(path);
        long size = file.length();
        // Measured before the rule checks because the width and height limits need these values; 0
        // means unknown.
        long[] wh = getWidthHeight(path, detailParam);
        long width = wh[0];
        long height = wh[1];
        //1、规则校验
        if (rule != null) {
            Integer fileType = rule.getFileType();
            // The suffix check is skipped for FILE_TYPE_OTHER and when the rule has no list.
            if ((fileType == null || fileType != FILE_TYPE_OTHER) && rule.getSuffixList() != null && !rule.getSuffixList().contains(suffix)) {
                postFail(back, CODE_SUFFIX_LIMIT, "文件格式不支持");
                return;
            }
            // A limit that is null, 0 or negative means no limit; e.g. a 1048576 limit and a
            // 2000000-byte file fails with CODE_SIZE_LIMIT.
            if (rule.getFileSizeMax() != null && rule.getFileSizeMax() > 0 && size > rule.getFileSizeMax()) {
                postFail(back, CODE_SIZE_LIMIT, "文件大小超出限制");
                return;
            }
            // Either side over its limit fails; an unmeasured side of 0 never exceeds a positive
            // limit.
            if ((rule.getWidthMax() != null && rule.getWidthMax() > 0 && width > rule.getWidthMax())
                    || (rule.getHeightMax() != null && rule.getHeightMax() > 0 && height > rule.getHeightMax())) {
                postFail(back, CODE_WIDTH_HEIGHT_LIMIT, "文件宽高超出限制");
                return;
            }
        }
        // Without a rule or a rule type the object is sent as FILE_TYPE_OTHER.
        int objType = rule != null && rule.getFileType() != null ? rule.getFileType() : FILE_TYPE_OTHER;
        // A config acl of 0 or below falls back to DEFAULT_ACL; the same value goes into the
        // object key and into put-info.
        int acl = config.getAcl() > 0 ? config.getAcl() : DEFAULT_ACL;
        // Unknown sizes go to the server as null rather than 0, while onSuccess still receives the
        // raw 0.
        Long imgWidth = width > 0 ? width : null;
        Long imgHeight = height > 0 ? height : null;
        String scene = TextUtils.isEmpty(sceneCode) ? null : sceneCode;
        //2、MD5
        String md5 = fileMd5(file);
        // The key is built from today's date, the app path, product and vest ids, the user token's
        // hash and a random id, so each upload gets a new key.
        String objKey = buildObjectName(new Date(), ClrTypeEnum.App.getFilePath(), ConfigUtils.getProductId(), ConfigUtils.getVestId(),
                ConfigUtils.getUserToken(), config.getBucketName(), acl);
        if (!TextUtils.isEmpty(suffix)) {
            objKey = objKey + "." + suffix;
        }
        UploadLog.debugAlt(TAG, "upLoadFile#objKey=" + objKey + "#size=" + size + "#sid=" + sid);
        //3、上传校验
        ResultBean<FileBean> check;
        try {
            // blockingFirst holds this io thread until the server answers; a thrown error ends the
            // upload as CODE_CHECK_ERROR.
            check = UploadApi.getInstance().checkPutObject(config.getId(), objKey, objType, fileName, suffix, size,
                    imgHeight, imgWidth, md5, scene, detailParam).blockingFirst();
        } catch (Exception e) {
            UploadLog.error(TAG, "upLoadFile#put-check#error=" + e.getMessage() + "#sid=" + sid);
            postFail(back, CODE_CHECK_ERROR, "上传校验失败");
            return;
        }
        // Any non-zero code is a rejection, and the server's code and message go to onFail as they
        // are.
        if (check == null || check.getCode() != 0) {
            postFail(back, check == null ? CODE_CHECK_ERROR : check.getCode(), check == null ? "上传校验失败" : check.getMsg());
            return;
        }
        //服务端可指定对象key
        if (check.getData() != null && !TextUtils.isEmpty(check.getData().getObjKey())) {
            objKey = check.getData().getObjKey();
        }
        //4、上传到 OSS
        PutObjectRequest put = new PutObjectRequest(config.getBucketName(), objKey, path);
        // Each progress event is posted separately, so the UI may receive many calls during one
        // upload.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (back != null) {
                    mainHandler.post(() -> back.uploadProgress(currentSize, totalSize));
                }
            }
        });
        String ossError = null;
        // A ClientException is retried up to tryNum attempts; a ServiceException, an error answer
        // from OSS, ends the loop at once. E.g. tryNum 3 with three client errors makes three
        // attempts, then fails.
        for (int i = 0; i < tryNum; i++) {
            try {
                client.putObject(put);
                // Cleared so that success after a failed attempt counts as success.
                ossError = null;
                break;
            } catch (ClientException e) {
                ossError = e.getMessage();
                UploadLog.error(TAG, "upLoadFile#oss#try=" + (i + 1) + "#error=" + ossError + "#sid=" + sid);
            } catch (ServiceException e) {
                ossError = e.getMessage();
                UploadLog.error(TAG, "upLoadFile#oss#error=" + ossError + "#sid=" + sid);
                break;
            }
        }
        // A non-null message means the last attempt failed or OSS answered with an error; put-info
        // is not sent.
        if (ossError != null) {
            postFail(back, CODE_OSS_ERROR, "文件上传失败");
            return;
        }
        //5、提交对象信息
        ResultBean<FileBean> info;
        try {
            // Reports the upload as finished (the true argument) with the same key, type, acl and
            // md5 as put-check.
            info = UploadApi.getInstance().putObjectInfo(config.getId(), objKey, objType, true, fileName, suffix, acl, size,
                    imgHeight, imgWidth, md5, detailParam).blockingFirst();
        } catch (Exception e) {
            UploadLog.error(TAG, "upLoadFile#put-info#error=" + e.getMessage() + "#sid=" + sid);
            postFail(back, CODE_INFO_ERROR, "提交文件信息失败");
            return;
        }
        // As with put-check, a non-zero code passes the server's code and message through.
        if (info == null || info.getCode() != 0) {
            postFail(back, info == null ? CODE_INFO_ERROR : info.getCode(), info == null ? "提交文件信息失败" : info.getMsg());
            return;
        }
        // The id from put-info is preferred; if empty, the put-check id is used, and it may still
        // end up null.
        String objId = info.getData() != null ? info.getData().getObjId() : null;
        if (TextUtils.isEmpty(objId) && check.getData() != null) {
            objId = check.getData().getObjId();
        }
        UploadLog.debugAlt(TAG, "upLoadFile#success#objKey=" + objKey + "#objId=" + objId + "#sid=" + sid);
        // Copied into finals so the lambda can capture them after objKey was reassigned.
        final String finalObjKey = objKey;
        final String finalObjId = objId;
        if (back != null) {
            mainHandler.post(() -> back.onSuccess(finalObjKey, finalObjId, width, height));
        }
    }

    /**
     * With a null callback a failure is only logged where the caller logged it; nothing is posted.
     */
    private void postFail(UploadCallBack back, int code, String msg) {
        if (back != null) {
            mainHandler.post(() -> back.onFail(code, msg));
        }
    }

    /**
     * 图片取解码尺寸，视频取元数据尺寸，都取不到时用调用方传入的视频宽高，否则为0
     */
    private long[] getWidthHeight(String path, FileDetailParam detailParam) {
        long[] wh = new long[]{0, 0};
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, so no pixel memory is allocated even for large images.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Accepted only for an image MIME type with both sides positive; anything else falls
            // through to the video probe.
            if (options.outMimeType != null && options.outMimeType.startsWith("image/") && options.outWidth > 0 && options.outHeight > 0) {
                wh[0] = options.outWidth;
                wh[1] = options.outHeight;
                return wh;
            }
        } catch (Exception ignored) {
        }
        // Second attempt reads video metadata; for a non-video file setDataSource throws and both
        // sides stay 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            wh[0] = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            wh[1] = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception ignored) {
        } finally {
            try {
                // Released in finally so the retriever is freed even when setDataSource throws.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // The caller's video size is used only when either measured side is still 0 or below, and
        // only when both its values are present.
        if ((wh[0] <= 0 || wh[1] <= 0) && detailParam != null && detailParam.getVideoInfo() != null
                && detailParam.getVideoInfo().getWidth() != null && detailParam.getVideoInfo().getHeight() != null) {
            wh[0] = detailParam.getVideoInfo().getWidth();
            wh[1] = detailParam.getVideoInfo().getHeight();
        }
        return wh;
    }

    private long parseLong(String value) {
        try {
            // Null, empty and non-numeric text all read as 0, which callers treat as unknown.
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 文件内容的 MD5，32 位小写十六进制
     */
    private String fileMd5(File file) throws Exception {
        // Streaming in 8 KB chunks keeps memory flat for large videos.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return Md5Util.hex(digest.digest());
    }

    /**
     * 生成对象路径(不含后缀)：
     * bucket/r_202202/产品id/马甲id/权限/location/yyyyMMdd/用户标识/随机id。
     * 用户标识是 userToken 的 MD5，令牌本身不进路径。
     */
    public static String buildObjectName(Date date, String location, String productId, String vestId, String userToken, String bucket, int acl) {
        // A null date means now; Locale.ROOT keeps the date digits ASCII whatever the device
        // language.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(date == null ? new Date() : date);
        // Example: bucket "/b/", product "p", vest null, acl 1, location "img" gives
        // "b/r_202202/p/0/1/img/" + day + "/" + hash + "/" + random id.
        return segment(bucket) + "/" + VERSION_FLAG + "/" + segment(productId) + "/" + segment(vestId) + "/" + acl
                + "/" + segment(location) + "/" + day + "/" + Md5Utils.md5(userToken) + "/" + generateRandomId();
    }

    /**
     * Null or blank becomes "0" and outer slashes are stripped so the path never gets empty
     * segments; inner slashes stay, e.g. " /a/b/ " gives "a/b".
     */
    private static String segment(String value) {
        if (value == null) {
            return "0";
        }
        String trimmed = value.trim();
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.isEmpty() ? "0" : trimmed;
    }

    /**
     * 32 位随机 id(无"-"的 UUID)
     */
    public static String generateRandomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
