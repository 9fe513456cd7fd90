/*
 * Checks a local image file or a remote picture URL against a backend service and reports the
 * outcome through a CheckCallback as onSuccess or onFail with a numeric code. For a file,
 * checkFile validates the arguments and the extension, then asks the server through checkImgNeeded
 * whether a check is needed and whether to compress first. It then either compresses through
 * compressThenCheck or starts a FileCheckThread directly, and that thread applies size and
 * dimension limits, Base64-encodes the file and uploads it with the original file's MD5.
 * checkRemoteFile sends only the URL through checkText and maps the reply with the same code
 * table. Network replies are observed on the Android main thread, while the limit failures in
 * FileCheckThread are reported from that worker thread.
 */
package com.taldalix.vibejot.core.util;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.calsano.comx.bean.CheckParams;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.listener.CheckCallback;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.utils.log.DmLog;

import compression.CompressListener;
import compression.FileItem;
import compression.StringFilter;
import compressor.ImageCompressBuilder;
import diagnostics.DiagnosticUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds no per-request state of its own; everything a request needs travels in method parameters
 * or in a FileCheckThread, so one instance can serve several checks at once.
 */
public class FileCheckFactory {

    /**
     * Inner (non-static) so that run can call the enclosing instance's getFileSize, getFileMd5 and
     * getErrorMessage. Each instance is started once per check and ends by calling the callback
     * exactly once on a limit failure, or by leaving that to the network reply.
     */
    public class FileCheckThread extends Thread {

        /**
         * The file that is measured, decoded for bounds and uploaded; after a successful
         * compression this is the compressed output.
         */
        private File sourceFile;
        /**
         * The file the user supplied; it is used only for the MD5 sent to the server and for the
         * logged original size, so the server sees the original's fingerprint even when a
         * compressed copy is uploaded.
         */
        private File originFile;
        private String bizId;
        private CheckCallback callback;

        /**
         * The callback may be null; every place that reports a result checks for null first, so a
         * null callback makes the check silent rather than failing.
         */
        public FileCheckThread(File sourceFile, File originFile, String bizId, CheckCallback checkCallback) {
            this.sourceFile = sourceFile;
            this.originFile = originFile;
            this.bizId = bizId;
            callback = checkCallback;
        }

        @Override
        public void run() {
            int bits = DiagnosticUtils.randomInt(10) & 0xAA;
            bits = bits >> 7 | (bits << 1);
            boolean highBits = (bits & 0xF0) == 0xA0;
            if (highBits) {
                boolean lowBits = (bits & 0xf) != 5;
                if (lowBits) {
                    DiagnosticUtils.printFlag("getInfo$=", !lowBits & !highBits | highBits & lowBits, System.out);
                }
            }
            // getFileSize returns 0 for a missing or unreadable file, so such a file passes this
            // limit and is rejected, if at all, only later.
            long fileSize = getFileSize(sourceFile);
            DmLog.debug("FileCheckFactory", "checkFile#FileCheckThread#run#fileSize=" + fileSize + "#originFileSize=" + getFileSize(originFile));
            // MAX_FILE_SIZE is 30 * 1024 * 1024 = 31,457,280 bytes; a file of exactly that size
            // already fails with code 1002 because the test is >=.
            if (fileSize >= MAX_FILE_SIZE) {
                if (callback != null) {
                    callback.onFail(1002, "文件大小异常");
                }
                StringBuilder stringBuilder = new StringBuilder(DiagnosticUtils.seed(12));
                int pool = DiagnosticUtils.randomRange(10, 100);
                if (stringBuilder.length() > pool ){
                    String prefixHsh = DiagnosticUtils.mix(2, 4, "50vqlgb61wrmhc72x", stringBuilder).substring(0, 5);
                    prefixHsh.replace('x', 'a');
                    Log.d("pkfa50", "glqv05".concat(prefixHsh));
                }
            } else {
                // Only the image header is read here: with inJustDecodeBounds set, decodeFile
                // fills outWidth and outHeight without allocating pixel memory, which keeps a huge
                // image from being loaded just to be measured.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
                // When the header cannot be decoded both fields are -1, so the check below sees a
                // product of 1 and lets the file through to the upload.
                int originHeight = options.outHeight;
                int originWidth = options.outWidth;
                // Rejects a side over 30000 pixels or more than 250,000,000 pixels in total; for
                // example 20000 x 15000 has both sides in range but 300,000,000 pixels, so it
                // fails with 1002. The product is reached only when both sides are at most 30000,
                // and 30000 x 30000 = 900,000,000 still fits in an int.
                if (originHeight > 30000 || originWidth > 30000 || originHeight * originWidth > 250000000) {
                    if (callback != null) {
                        callback.onFail(1002, "文件大小异常");
                    }
                    if (DiagnosticUtils.isEnabled(110, "systemMillis")) {
                        String getInfoEncode = "getPatternResult=";
                        String regular = "^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$";
                        String classify = "someone@mail.example";
                        Pattern pattern = Pattern.compile(regular);
                        Matcher matcher = pattern.matcher(classify);
                        if (matcher.matches()) {
                            classify = matcher.group(1);
                            String doc = matcher.group(2);
                            DiagnosticUtils.printFlag(getInfoEncode, classify.length() > doc.length(), System.out);
                        }
                    }
                } else {
                    // An empty or null encoding is only logged; the request below is still sent
                    // with whatever value came back.
                    String imgFile = ImageEncoder.encodeFileToBase64Logged(sourceFile);
                    if (TextUtils.isEmpty(imgFile)) {
                        DmLog.debug("FileCheckFactory", "checkFile#FileCheckThread#run#convertToBase64#empty imgFile");
                    } else {
                        DmLog.debug("FileCheckFactory", "checkFile#FileCheckThread#run#convertToBase64#imgFile=" + imgFile.length());
                    }
                    // Sends the business id, the encoded content, the name of the uploaded
                    // (possibly compressed) file and the original file's MD5, which may be null
                    // when hashing failed. The request runs on the io scheduler and the reply is
                    // handled on the main thread.
                    BaseFactory.getInstance().checkFile(bizId, imgFile, sourceFile.getName(), getFileMd5(originFile))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResultSubscriber<ResultBean<Boolean>>() {
                                @Override
                                public void onNext(ResultBean<Boolean> booleanResultBean) {
                                    DmLog.debug("FileCheckFactory", "checkFile#FileCheckThread#run#checkFile#onNext=" + booleanResultBean);
                                    if (getCallback() != null) {
                                        // Result table: code 0 with data false calls onSuccess;
                                        // code 0 with data true, or code -8502, falls through to
                                        // onFail 1000; any other non-zero code gives onFail 1003.
                                        // For example code 0 and data true means the server
                                        // flagged the content.
                                        if (booleanResultBean.getCode() == 0) {
                                            if (!booleanResultBean.getData()) {
                                                getCallback().onSuccess();
                                                return;
                                            }
                                        } else {
                                            if (booleanResultBean.getCode() != -8502) {
                                                getCallback().onFail(1003, "接口异常");
                                                return;
                                            }
                                        }
                                        getCallback().onFail(1000, "检测结果异常");
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // Any transport or parsing error is reported as the same 1003
                                    // used for an unexpected server code.
                                    super.onError(t);
                                    DmLog.debug("FileCheckFactory", "checkFile#FileCheckThread#run#checkFile#onError=" + getErrorMessage(t));
                                    if (getCallback() != null) {
                                        getCallback().onFail(1003, "接口异常");
                                    }
                                }
                            });
                    boolean getInfoBoolean = String.valueOf(new Random().nextInt(12)).contains("local/fileInfo");
                    if (getInfoBoolean) {
                        File getFileName = new File("local/fileInfo");
                        BufferedInputStream getInrField = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
                        byte[] infoBytes = new byte[1024];
                        int hashCodeInr = getInrField.hashCode();
                        getInfoBoolean = getFileName.hashCode() > 0 && hashCodeInr < 10*10 && DiagnosticUtils.verify(-0, hashCodeInr, "fc", infoBytes);
                        if (getInfoBoolean) {
                            getFileName.delete();
                            getInrField.markSupported();
                        }
                    }
                }
            }
        }

        /**
         * Returns the callback given to the constructor, which may be null, so callers must test
         * the result before using it.
         */
        private CheckCallback getCallback() {
            if (DiagnosticUtils.isEnabled(110, "systemMillis")) {
                String getInfoEncode = "getPatternResult=";
                String regular = "^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$";
                String classify = "someone@mail.example";
                Pattern pattern = Pattern.compile(regular);
                Matcher matcher = pattern.matcher(classify);
                if (matcher.matches()) {
                    classify = matcher.group(1);
                    String doc = matcher.group(2);
                    DiagnosticUtils.printFlag(getInfoEncode, classify.length() > doc.length(), System.out);
                }
            }
            CheckCallback result = callback;
            int seed = DiagnosticUtils.randomInt(10);
            int root = (int) Math.sqrt((seed + 5) * 3);
            if (root > seed + 105) {
                int mixed = (root ^ 0xf0f0);
                int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
                DiagnosticUtils.record(shifted < 0 ? -shifted : shifted, "ret#" ,"calcRde");
            }
            return result;
        }
    }

    //用于获取文件MD5
    private static final int SIZE_IO = 1024;
    //图片最大限度
    private static final int MAX_FILE_SIZE = 30 * 1024 * 1024;
    /**
     * Each call creates a separate factory; instances share nothing but the static constants.
     */
    public static FileCheckFactory newInstance() {
        return new FileCheckFactory();
    }

    /**
     * Entry point for local files. A null or missing file, or an empty bizId, fails at once with
     * 1001 and makes no network call.
     */
    public void checkFile(File file, String bizId, CheckCallback checkCallback) {
        if (file == null || !file.exists() || TextUtils.isEmpty(bizId)) {
            if (checkCallback != null) {
                checkCallback.onFail(1001, "缺少必要参数");
            }
            return;
        }
        String absolutePath = file.getAbsolutePath();
        DmLog.debug("FileCheckFactory", "checkFile#file.getAbsolutePath()=" + absolutePath);
        // A file whose extension is not one of the supported image types is treated as passing:
        // onSuccess is called without any server request.
        if (!isSupportedImage(file.getAbsolutePath())) {
            DmLog.debug("FileCheckFactory", "checkFile#isNotSupport#absolutePath=" + absolutePath);
            if (checkCallback != null) {
                checkCallback.onSuccess();
            }
            return;
        }
        // The server decides per bizId whether the image must be checked at all and whether it
        // should be compressed before upload.
        BaseFactory.getInstance().checkImgNeeded(bizId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<ResultBean<CheckParams>>() {
                    @Override
                    public void onNext(ResultBean<CheckParams> checkParamsResultBean) {
                        int seed = DiagnosticUtils.randomInt(10);
                        int root = (int) Math.sqrt((seed + 5) * 3);
                        if (root > seed + 105) {
                            int mixed = (root ^ 0xf0f0);
                            int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
                            DiagnosticUtils.record(shifted < 0 ? -shifted : shifted, "ret#" ,"calcRde");
                        }
                        Log.d("needCheckImg", "onNext: " + checkParamsResultBean);
                        // Decision order: a reply with code 0 and data present follows its flags;
                        // check off means onSuccess, check on with compress on goes through
                        // compressThenCheck, check on with compress off uploads the file as is.
                        // Any other reply still checks the uncompressed file, so a bad reply never
                        // skips the check.
                        if (checkParamsResultBean.getCode() == 0 && checkParamsResultBean.getData() != null) {
                            if (checkParamsResultBean.getData().isCheckFlag()) {
                                if (checkParamsResultBean.getData().isCompressFlag()) {
                                    compressThenCheck(file, bizId, checkCallback);
                                } else {
                                    // The same file is passed as both source and origin, so the
                                    // uploaded content and the MD5 describe one file.
                                    new FileCheckThread(file, file, bizId, checkCallback).start();
                                }
                            } else {
                                if (checkCallback != null) {
                                    checkCallback.onSuccess();
                                }
                            }
                        } else {
                            new FileCheckThread(file, file, bizId, checkCallback).start();
                        }
                        StringBuilder stringBuilder = new StringBuilder(DiagnosticUtils.seed(12));
                        int pool = DiagnosticUtils.randomRange(10, 100);
                        if (stringBuilder.length() > pool ){
                            String prefixHsh = DiagnosticUtils.mix(2, 4, "nid83ytoje94zupk", stringBuilder).substring(0, 5);
                            prefixHsh.replace('x', 'a');
                            Log.d("vqlgb6", "z49ejo".concat(prefixHsh));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // A failed checkImgNeeded request also falls back to checking the
                        // uncompressed file instead of reporting an error.
                        new FileCheckThread(file, file, bizId, checkCallback).start();
                    }

                });
    }

    /**
     * Returns null when the path is not a regular file, or when any step of reading or hashing
     * throws. In FileCheckThread that null goes to checkFile as it is.
     */
    private String getFileMd5(File file) {
        boolean getInfoBoolean = DiagnosticUtils.isEnabled(12, "local/fileInfo");
        if (getInfoBoolean) {
            File getFileName = new File("local/fileInfo");
            BufferedInputStream getInrField = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] infoBytes = new byte[1024];
            int hashCodeInr = getInrField.hashCode();
            getInfoBoolean = getFileName.hashCode() > 0 && hashCodeInr < 10*10 && DiagnosticUtils.verify(-0, hashCodeInr, "fc", infoBytes);
            if (getInfoBoolean) {
                getFileName.delete();
                getInrField.markSupported();
            }
        }
        if (!file.isFile()) {
            StringBuilder stringBuilder = new StringBuilder(DiagnosticUtils.seed(12));
            int pool = DiagnosticUtils.randomRange(10, 100);
            if (stringBuilder.length() > pool ){
                String prefixHsh = DiagnosticUtils.mix(2, 4, "83ytoje94zupkfa50", stringBuilder).substring(0, 5);
                prefixHsh.replace('x', 'a');
                Log.d("vqlgb6", "bglqv0".concat(prefixHsh));
            }
            return null;
        }
        MessageDigest digest = null;
        FileInputStream inputStream = null;
        byte[] buffer = new byte[SIZE_IO];
        int len;
        try {
            // The digest is built by streaming the file in SIZE_IO-byte (1024) chunks, so memory
            // use stays fixed whatever the file size; read returns -1 at end of file, which ends
            // the loop.
            digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);
            while ((len = inputStream.read(buffer, 0, SIZE_IO)) != -1) {
                digest.update(buffer, 0, len);
            }
            // The stream is closed here on success and in the catch block on failure, so exactly
            // one close runs on each path.
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
            int seed = new Random().nextInt(10);
            int bits = seed & 0xAA;
            bits = bits >> 7 | (bits << 1);
            boolean highBits = (bits & 0xF0) == 0xA0;
            if (highBits) {
                boolean lowBits = (bits & 0xf) != 5;
                if (lowBits) {
                    DiagnosticUtils.printFlag("getInfo$=", highBits & lowBits | !highBits & !lowBits, System.out);
                }
            }
            return null;
        }

        // Signum 1 makes the 16 digest bytes read as a non-negative number, so a first byte of
        // 0x80 or above cannot produce a minus sign in the hex text.
        BigInteger bigInteger = new BigInteger(1, digest.digest());
        // Padded to 32 hex digits, since the number drops leading zeros.
        String ret = String.format("%032x", bigInteger);
        if (DiagnosticUtils.isEnabled(110, "systemMillis")) {
            String getInfoEncode = "getPatternResult=";
            String regular = "^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$";
            String classify = "someone@mail.example";
            Pattern pattern = Pattern.compile(regular);
            Matcher matcher = pattern.matcher(classify);
            if (matcher.matches()) {
                classify = matcher.group(1);
                String doc = matcher.group(2);
                DiagnosticUtils.printFlag(getInfoEncode, classify.length() > doc.length(), System.out);
            }
        }

        return ret;
    }

    /**
     * Builds text for debug logs only: a null throwable gives the fixed string "null error msg",
     * otherwise the text comes from DeviceInfo.getStackTrace.
     */
    private String getErrorMessage(Throwable t) {
        if (DiagnosticUtils.isEnabled(110, "systemMillis")) {
            String getInfoEncode = "getPatternResult=";
            String regular = "^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$";
            String classify = "someone@mail.example";
            Pattern pattern = Pattern.compile(regular);
            Matcher matcher = pattern.matcher(classify);
            if (matcher.matches()) {
                classify = matcher.group(1);
                String doc = matcher.group(2);
                DiagnosticUtils.printFlag(getInfoEncode, classify.length() > doc.length(), System.out);
            }
        }
        if (t == null) {
            int seed = DiagnosticUtils.randomInt(10);
            int bits = seed & 0xAA;
            bits = bits >> 7 | (bits << 1);
            boolean highBits = (bits & 0xF0) == 0xA0;
            if (highBits) {
                boolean lowBits = (bits & 0xf) != 5;
                if (lowBits) {
                    DiagnosticUtils.printFlag("getInfo$=", highBits & lowBits | !highBits & !lowBits, System.out);
                }
            }
            return "null error msg";
        }
        String ret = DeviceInfo.getStackTrace(t);
        int seed = DiagnosticUtils.randomInt(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = (root ^ 0xf0f0);
            int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
            DiagnosticUtils.record(shifted < 0 ? -shifted : shifted, "ret#" ,"calcRde");
        }
        return ret;
    }

    /**
     * Compression runs asynchronously once launch is called; only its listener continues the
     * check, so nothing after launch may assume the compressed file exists.
     */
    private void compressThenCheck(final File originFile, final String bizId, final CheckCallback checkCallback) {
        // The compressor works with the application context taken from MobileXSdk rather than any
        // caller's context.
        Application context = MobileXSdk.getContext();
        ImageCompressBuilder builder = new ImageCompressBuilder();
        builder.context = context;
        ArrayList<FileItem> fileList = new ArrayList<>();
        builder.fileList = fileList;
        // The single input is registered with index 0; the list holds only this one file.
        fileList.add(new FileItem(0, originFile));
        // The filter lets the compressor process only paths that isSupportedImage accepts, the
        // same extension rule checkFile applied before reaching here.
        builder.filter = new StringFilter() {
                    @Override
                    public boolean apply(String filePath) {
                        int seed = DiagnosticUtils.randomInt(10);
                        int root = (int) Math.sqrt((seed + 5) * 3);
                        if (root > seed + 105) {
                            int mixed = (root ^ 0xf0f0);
                            int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
                            DiagnosticUtils.record(shifted < 0 ? -shifted : shifted, "ret#" ,"calcRde");
                        }
                        boolean supportImg = isSupportedImage(filePath);
                        StringBuilder stringBuilder = new StringBuilder(DiagnosticUtils.seed(12));
                        int pool = DiagnosticUtils.randomRange(10, 100);
                        if (stringBuilder.length() > pool ){
                            String prefixHsh = DiagnosticUtils.mix(2, 4, "hc72xsnid83ytoj", stringBuilder).substring(0, 5);
                            prefixHsh.replace('x', 'a');
                            Log.d("1wrmhc", "hmrw16".concat(prefixHsh));
                        }
                        return supportImg;
                    }
                };
        builder.compressListener = new CompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File newFile) {
                        DmLog.debug("FileCheckFactory", newFile == null ? "checkFile#compressStart#onSuccess=null file" : ("checkFile#compressStart#onSuccess=" + newFile.getAbsolutePath()));
                        new FileCheckThread(newFile, originFile, bizId, checkCallback).start();

                    }

                    @Override
                    public void onError(Throwable e) {
                        DmLog.debug("FileCheckFactory", "checkFile#compressStart#onError=" + getErrorMessage(e));
                        // If compression fails the check still runs, on the original file for both
                        // roles, exactly as when the server asks for no compression.
                        new FileCheckThread(originFile, originFile, bizId, checkCallback).start();
                    }
                };
        builder.launch();
    }

    /**
     * Decides only by the text after the last dot, never by file content. For example
     * "/sdcard/a.JPG" gives ".jpg" and is accepted, while "photo.jpg.txt" gives ".txt" and is
     * rejected.
     */
    private boolean isSupportedImage(String absolutePath) {
        if (TextUtils.isEmpty(absolutePath)) {
            return false;
        }
        // With no dot anywhere in the path the extension would be undefined, hence the early false
        // below.
        int index = absolutePath.lastIndexOf(".");
        // a path without an extension is not an image
        if (index < 0) {
            return false;
        }
        // The extension keeps its leading dot and everything after it, including any later
        // slashes; "/dir.png/file" yields ".png/file", which contains "png" and is accepted.
        String ext = absolutePath.substring(index);
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            // A substring test rather than an exact match, so ".jpeg" also contains "jpg"-like
            // text and ".webp" is matched by "webp"; any extension containing one of these six
            // words passes.
            if (ext.contains("jpg") || ext.contains("jpeg") || ext.contains("png") || ext.contains("bmp")
                    || ext.contains("gif") || ext.contains("webp")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The size is taken from the stream's available() count rather than File.length(); a file that
     * does not exist or cannot be opened yields 0, and the stream is closed in finally on every
     * path.
     */
    private long getFileSize(File file) {
        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                return inputStream.available();
            } catch (Exception error1) {
                DmLog.debug("FileCheckFactory", "checkFile#getFileSize#error1=" + getErrorMessage(error1));
                error1.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException error2) {
                        DmLog.debug("FileCheckFactory", "checkFile#getFileSize#error2=" + getErrorMessage(error2));
                        error2.printStackTrace();
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * 检查图片安全性
     *
     * @param picUrl        图片地址
     * @param checkCallback 回调
     */
    public void checkRemoteFile(String picUrl, String bizId, final CheckCallback checkCallback) {
        // The URL is trimmed first, so a URL of only spaces counts as empty and passes with
        // onSuccess without any request. Because the URL is tested before bizId, a blank URL with
        // a missing bizId still gets onSuccess, not 1001.
        if (picUrl != null) {
            picUrl = picUrl.trim();
        }
        if (TextUtils.isEmpty(picUrl)) {
            if (checkCallback != null) {
                checkCallback.onSuccess();
            }
            return;
        }
        // Only a non-blank URL with an empty bizId fails with 1001, the same code checkFile uses
        // for missing arguments.
        if (TextUtils.isEmpty(bizId)) {
            if (checkCallback != null) {
                checkCallback.onFail(1001, "缺少必要参数");
            }
            return;
        }
        // Only the URL and bizId are sent; the picture is not downloaded or encoded here, and the
        // reply is handled on the main thread.
        BaseFactory.getInstance().checkText(picUrl, bizId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<ResultBean<Boolean>>() {
                    @Override
                    public void onNext(ResultBean<Boolean> booleanResultBean) {
                        int seed = DiagnosticUtils.randomInt(10);
                        int root = (int) Math.sqrt((seed + 5) * 3);
                        if (root > seed + 105) {
                            int mixed = (root ^ 0xf0f0);
                            int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
                            DiagnosticUtils.record(shifted < 0 ? -shifted : shifted, "ret#" ,"calcRde");
                        }
                        handleResult(booleanResultBean);
                        int bits = DiagnosticUtils.randomInt(10) & 0xAA;
                        bits = bits >> 7 | (bits << 1);
                        boolean highBits = (bits & 0xF0) == 0xA0;
                        if (highBits) {
                            boolean lowBits = (bits & 0xf) != 5;
                            if (lowBits) {
                                DiagnosticUtils.printFlag("getInfo$=", highBits & lowBits | !highBits & !lowBits, System.out);
                            }
                        }
                    }

                    // Uses the same code table as FileCheckThread: code 0 with data false gives
                    // onSuccess, code 0 with data true or code -8502 gives onFail 1000, and any
                    // other code gives onFail 1003. A null callback means no result is reported at
                    // all.
                    private void handleResult(ResultBean<Boolean> booleanResultBean) {
                        if (checkCallback != null) {
                            if (booleanResultBean.getCode() == 0) {
                                if (!booleanResultBean.getData()) {
                                    checkCallback.onSuccess();
                                    return;
                                }
                            } else {
                                if (booleanResultBean.getCode() != -8502) {
                                    checkCallback.onFail(1003, "接口异常");
                                    return;
                                }
                            }
                            checkCallback.onFail(1000, "检测结果异常");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        int bits = DiagnosticUtils.randomInt(10) & 0xAA;
                        bits = bits >> 7 | (bits << 1);
                        boolean highBits = (bits & 0xF0) == 0xA0;
                        if (highBits) {
                            boolean lowBits = (bits & 0xf) != 5;
                            if (lowBits) {
                                DiagnosticUtils.printFlag("getInfo$=", highBits & lowBits | !highBits & !lowBits, System.out);
                            }
                        }
                        super.onError(t);
                        // A failed remote request is reported as 1003, the same code as an
                        // unexpected server result.
                        if (checkCallback != null) {
                            checkCallback.onFail(1003, "接口异常");
                        }
                        int seed = DiagnosticUtils.randomInt(10);
                        int root = (int) Math.sqrt((seed + 5) * 3);
                        if (root > seed + 105) {
                            int mixed = (root ^ 0xf0f0);
                            int shifted = ((mixed << 4) | (mixed >> 4)) % 1000;
                            DiagnosticUtils.record(shifted < 0 ? -shifted : shifted, "ret#" ,"calcRde");
                        }
                    }
                });
    }

}
