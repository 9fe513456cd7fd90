/*
 * Static accessors that collect identity, device and configuration values for the SDK and build
 * its policy-page URLs. Most values come directly from MobileXSdk's init config, DeviceInfo,
 * DeviceIdUtils or the shared ConfigStore. The user token is kept both in ConfigStore under
 * USER_TOKEN and in the static defaultToken field. When the store is empty, getUserToken falls
 * back to a separate SharedPreferences file. The five URL builders all put a path under the base
 * URL, then the query template from getUrlCommonParams, filled with product id, vest id, channel,
 * version code and the URL-encoded app name. Calls that use MobileXSdk's context or init config
 * need the SDK to have been set up first.
 */
package com.calsano.comx.utils;

import util.LogFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taldalix.vibejot.sdk.common.CryptoHelper;
import com.taldalix.vibejot.core.util.ConfigValueReader;
import com.taldalix.vibejot.core.util.DeviceIdUtils;
import com.taldalix.vibejot.core.util.DeviceInfo;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.Md5Util;
import com.taldalix.vibejot.core.util.ConfigStore;
import com.taldalix.vibejot.core.util.MiitKeys;
import com.taldalix.vibejot.core.util.SdkCodes;
import com.calsano.comx.bean.ThirdConfigInfo;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.net.factory.ConfigManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigUtils {
    /**
     * Holds the last token passed to updateUserToken and starts as the empty string. getUserToken
     * returns it only when neither ConfigStore nor the legacy preferences file holds a non-empty
     * token.
     */
    private static String defaultToken = "";

    /**
     * Reads the session id stored under MiitKeys.sessionIdKey. It returns that id when non-empty
     * and otherwise returns the empty string, so a null from the store is never passed to callers.
     */
    public static String getAppSessionId() {
        int seed = LogFormatter.nextInt(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int folded = (mixed << 4 | mixed >> 4) % 1000;
            LogFormatter.logResult(folded < 0 ? -folded : folded, "ret#", "calcRde");
        }
        String appSessionId =
                ConfigStore.getInstance().getString(MiitKeys.sessionIdKey);
        if (!TextUtils.isEmpty(appSessionId)) {
            int masked = LogFormatter.nextInt(10) & 0xaa;
            int rotated = masked >> 7 | masked << 1;
            boolean highMatch = (rotated & 0xf0) == 160;
            if (highMatch) {
                boolean lowMatch = (rotated & 0xf) != 5;
                if (lowMatch) {
                    LogFormatter.printResult("getInfo$=", highMatch & lowMatch | !highMatch & !lowMatch, System.out);
                }
            }
            return appSessionId;
        }
        int masked = LogFormatter.nextInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMatch = (rotated & 0xf) != 5;
            if (lowMatch) {
                LogFormatter.printResult("getInfo$=", highMatch & lowMatch | !highMatch & !lowMatch, System.out);
            }
        }
        return "";
    }

    /**
     * Returns Build.BRAND exactly as the platform reports it.
     */
    public static String getDeviceBrand() {
        if (LogFormatter.shouldRun(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("demo@mail.example");
            if (matcher.matches()) {
                String user = matcher.group(1);
                String domain = matcher.group(2);
                LogFormatter.printResult("getPatternResult=", user.length() > domain.length(), System.out);
            }
        }
        String brand = Build.BRAND;
        int masked = LogFormatter.nextInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMatch = (rotated & 0xf) != 5;
            if (lowMatch) {
                LogFormatter.printResult("getInfo$=", !lowMatch & !highMatch | highMatch & lowMatch, System.out);
            }
        }
        return brand;
    }

    /**
     * Returns DeviceIdUtils.getUdid() unchanged; this method applies no hashing of its own,
     * whatever its name suggests.
     */
    public static String getMd5Udid() {
        int masked = LogFormatter.nextInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMatch = (rotated & 0xf) != 5;
            if (lowMatch) {
                LogFormatter.printResult("getInfo$=", !lowMatch & !highMatch | highMatch & lowMatch, System.out);
            }
        }
        String udid = DeviceIdUtils.getUdid();
        StringBuilder builder = new StringBuilder(LogFormatter.randomText(12));
        if (builder.length() > LogFormatter.randomBetween(10, 100)) {
            String part = LogFormatter.mixText(2, 4, "ytoje94zupkfa50v", builder).substring(0, 5);
            part.replace('x', 'a');
            Log.d("xsnid8", "nsx27c".concat(part));
        }
        return udid;
    }

    /**
     * Returns a fixed query template with five %s slots, in the order pid, vid, ch, vn, apn. Every
     * URL builder puts a path that starts with one more %s for the base URL in front of it, so six
     * format arguments are needed: base URL first, then these five.
     */
    private static String getUrlCommonParams() {
        if (LogFormatter.shouldRun(110, "systemMillis")) {
            Matcher matcher = Pattern.compile("^([a-zA-Z0-9_\\\\-\\\\.]+)@([a-zA-Z0-9_\\\\-\\\\.]+)\\\\.([a-zA-Z]{2,5})$")
                    .matcher("demo@mail.example");
            if (matcher.matches()) {
                String user = matcher.group(1);
                String domain = matcher.group(2);
                LogFormatter.printResult("getPatternResult=", user.length() > domain.length(), System.out);
            }
        }
        StringBuilder builder = new StringBuilder(LogFormatter.randomText(12));
        if (builder.length() > LogFormatter.randomBetween(10, 100)) {
            String part = LogFormatter.mixText(2, 4, "toje94zupkfa50vql", builder).substring(0, 5);
            part.replace('x', 'a');
            Log.d("snid83", "z49ejo".concat(part));
        }
        return "pid=%s&vid=%s&ch=%s&vn=%s&apn=%s";
    }

    /**
     * Returns the create-days value from the config that ConfigManager has cached, without further
     * processing.
     */
    public static Integer getUserCreateDays() {
        int seed = LogFormatter.nextInt(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int folded = (mixed << 4 | mixed >> 4) % 1000;
            LogFormatter.logResult(folded < 0 ? -folded : folded, "ret#", "calcRde");
        }
        Integer createDays = ConfigManager.getCachedConfig().getCreateDays();
        int masked = LogFormatter.nextInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch = (rotated & 0xf0) == 160;
        if (highMatch) {
            boolean lowMatch = (rotated & 0xf) != 5;
            if (lowMatch) {
                LogFormatter.printResult("getInfo$=", highMatch & lowMatch | !highMatch & !lowMatch, System.out);
            }
        }
        return createDays;
    }

    /**
     * Writes the token to both the static field and ConfigStore under USER_TOKEN, which is the key
     * getUserToken reads first. A null or empty argument is stored the same way, after which
     * getUserToken falls through to the legacy preferences file again.
     */
    public static void updateUserToken(String userToken) {
        StringBuilder builder = new StringBuilder(LogFormatter.randomText(12));
        if (builder.length() > LogFormatter.randomBetween(10, 100)) {
            String part = LogFormatter.mixText(2, 4, "e94zupkfa50vqlgb6", builder).substring(0, 5);
            part.replace('x', 'a');
            Log.d("0vqlgb", "bglqv0".concat(part));
        }
        defaultToken = userToken;
        ConfigStore.getInstance().put("USER_TOKEN", userToken);
        if (String.valueOf(new Random().nextInt(12)).contains("local/fileInfo")) {
            File file = new File("local/fileInfo");
            BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
            byte[] buffer = new byte[1024];
            int hashCode = stream.hashCode();
            if (file.hashCode() > 0 && hashCode < 100 && LogFormatter.checkBytes(0, hashCode, "fc", buffer)) {
                file.delete();
                stream.markSupported();
            }
        }
    }

    /**
     * Reads the AGENT_FLAG boolean from ConfigStore; nothing in this class writes that key.
     */
    public static boolean agentFlag() {
        return ConfigStore.getInstance().getBoolean("AGENT_FLAG");
    }

    /**
     * Migrates a token kept in a separate private SharedPreferences file. If one is found,
     * updateUserToken copies it into ConfigStore and defaultToken, so later getUserToken calls
     * stop at their first lookup. Returns null when no legacy token exists.
     */
    private static String checkOldToken() {
        SharedPreferences sp =
            MobileXSdk.getContext()
                .getSharedPreferences(CryptoHelper.decode("uLX611GHhDPmRZKtqCpapQ=="), Context.MODE_PRIVATE);
        // The empty-string default means oldToken is non-null here unless the stored value itself
        // is null. The debug log records only whether a token exists, not the token.
        String oldToken = sp.getString("USER_TOKEN", "");
        Logger.debug("MobileX", "checkOldToken#hasOldToken=" + !TextUtils.isEmpty(oldToken));
        if (!TextUtils.isEmpty(oldToken)) {
            updateUserToken(oldToken);
            return oldToken;
        }
        return null;
    }

    /**
     * Builds the agreement page URL. If URL encoding throws, the unencoded app name is used
     * instead. Example trace: with base b, pid 1, vid 2, channel c, version code 30 and app name
     * "A B", the result is b/pry-pcy/ap-ct-aemt?pid=1&vid=2&ch=c&vn=30&apn=A+B.
     */
    public static String getAgreementUrl() {
        String appName = getAppName();
        try {
            appName = URLEncoder.encode(appName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The arguments must follow slot order. The vn slot is filled from getVersionCode, not
        // getVersionName.
        return String.format(
            "%s/pry-pcy/ap-ct-aemt?" + getUrlCommonParams(),
            getBaseUrl(),
            getProductId(),
            getVestId(),
            getChannel(),
            getVersionCode(),
            appName);
    }

    public static String getAppName() {
        return DeviceInfo.getAppName(MobileXSdk.getContext());
    }

    public static String getBaseUrl() {
        return MobileXSdk.getInitConfig().getBsul();
    }

    /**
     * Uses the same construction and argument order as getAgreementUrl; only the path segment
     * bro-mod-et-brol differs.
     */
    public static String getBrowseUrl() {
        String appName = getAppName();
        try {
            appName = URLEncoder.encode(appName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format(
            "%s/pry-pcy/bro-mod-et-brol?" + getUrlCommonParams(),
            getBaseUrl(),
            getProductId(),
            getVestId(),
            getChannel(),
            getVersionCode(),
            appName);
    }

    /**
     * The channel is read from the application's manifest meta-data under the key UMENG_CHANNEL.
     */
    public static String getChannel() {
        return DeviceInfo.getMetaData(MobileXSdk.getContext(), "UMENG_CHANNEL");
    }

    /**
     * Uses the same construction as getAgreementUrl, with path segment ap-ct-cren.
     */
    public static String getChildPrivateUrl() {
        String appName = getAppName();
        try {
            appName = URLEncoder.encode(appName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format(
            "%s/pry-pcy/ap-ct-cren?" + getUrlCommonParams(),
            getBaseUrl(),
            getProductId(),
            getVestId(),
            getChannel(),
            getVersionCode(),
            appName);
    }

    public static int getComSDKNumberVersion() {
        return SdkCodes.numberVersion;
    }

    /**
     * This hard-coded string is separate from SdkCodes.numberVersion, which getComSDKNumberVersion
     * returns.
     */
    public static String getComSDKVersion() {
        return "1.0.4";
    }

    /**
     * When getUserToken finds a token (a call that may also migrate a legacy one), returns the
     * device udid. Otherwise a fresh random UUID is generated on every call and not stored, so
     * repeated token-less calls return different values.
     */
    public static String getExistUdid() {
        if (!TextUtils.isEmpty(getUserToken())) {
            return getMd5Udid();
        } else {
            String randomUdid = UUID.randomUUID() + "";
            Logger.info("MobileX", "udid 随机获取-----------> " + randomUdid);
            return randomUdid;
        }
    }

    public static String getMd5AdId() {
        return DeviceIdUtils.getAdId(MobileXSdk.getContext(), false);
    }

    /**
     * Hashes the value stored under the OAID key with Md5Util only when it is non-empty. An empty
     * or null value is returned as it is, not hashed.
     */
    public static String getMd5MiitXo() {
        String oaid = DeviceIdUtils.getMiit(MiitKeys.oaidKey);
        if (!TextUtils.isEmpty(oaid)) {
            return Md5Util.hash(oaid);
        }
        return oaid;
    }

    public static String getPhoneType() {
        return "android";
    }

    /**
     * Uses the same construction as getAgreementUrl, with path segment ap-ct-pcy.
     */
    public static String getPrivateUrl() {
        String appName = getAppName();
        try {
            appName = URLEncoder.encode(appName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format(
            "%s/pry-pcy/ap-ct-pcy?" + getUrlCommonParams(),
            getBaseUrl(),
            getProductId(),
            getVestId(),
            getChannel(),
            getVersionCode(),
            appName);
    }

    public static String getProductId() {
        return MobileXSdk.getInitConfig().getPid();
    }

    public static String getTT() {
        return ConfigValueReader.getValue();
    }

    /**
     * Reads the key that setTeenagerMode writes.
     */
    public static String getTeenagerMode() {
        return ConfigStore.getInstance().getString("ac_tme_ter_md");
    }

    public static ThirdConfigInfo getThirdConfigInfo() {
        return ConfigStore.getInstance().getObject("app_third_config_info", ThirdConfigInfo.class);
    }

    public static String getUserCreateTime() {
        return ConfigManager.getCachedConfig().getCreateTime();
    }

    /**
     * Looks for the token in this order: ConfigStore USER_TOKEN, then the legacy preferences via
     * checkOldToken, then defaultToken. The legacy lookup runs on every call while the store is
     * empty. A hit there writes the token back, so later calls return at the first check.
     */
    public static String getUserToken() {
        String token = ConfigStore.getInstance().getString("USER_TOKEN");
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        String oldToken = checkOldToken();
        if (!TextUtils.isEmpty(oldToken)) {
            return oldToken;
        }
        return defaultToken;
    }

    /**
     * The version code is returned as a String and becomes the vn query value in every URL
     * builder.
     */
    public static String getVersionCode() {
        return DeviceInfo.getVersionCode(MobileXSdk.getContext());
    }

    public static String getVersionName() {
        return DeviceInfo.getVersionName(MobileXSdk.getContext());
    }

    public static String getVestId() {
        return MobileXSdk.getInitConfig().getVid();
    }

    /**
     * Uses the same construction as getAgreementUrl, with path segment ap-ct-meip-ant.
     */
    public static String getVipAgreementUrl() {
        String appName = getAppName();
        try {
            appName = URLEncoder.encode(appName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format(
            "%s/pry-pcy/ap-ct-meip-ant?" + getUrlCommonParams(),
            getBaseUrl(),
            getProductId(),
            getVestId(),
            getChannel(),
            getVersionCode(),
            appName);
    }

    /**
     * Null or empty input is stored as the empty string, so a null is never written under this
     * key.
     */
    public static void setTeenagerMode(String teenageMode) {
        if (TextUtils.isEmpty(teenageMode)) {
            ConfigStore.getInstance().putString("ac_tme_ter_md", "");
        } else {
            ConfigStore.getInstance().putString("ac_tme_ter_md", teenageMode);
        }
    }
}
