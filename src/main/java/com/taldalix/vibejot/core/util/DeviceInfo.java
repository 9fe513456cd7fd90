/*
 * Reads device and app facts from Build, the PackageManager and the SDK context: brand, OS
 * release, app label, package-name suffix, manifest meta-data, version code and name, and a
 * throwable's trace as text. Every method is static and keeps no state of its own. Failed package
 * lookups are handled in place: getPackageInfo prints the trace and returns null, getMetaData
 * prints it and returns null, and getAppName falls back to ConfigUtils.getAppName().
 */
package com.taldalix.vibejot.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.utils.ConfigUtils;

import filler.Filler;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DeviceInfo {

    /**
     * Build.BRAND is a constant taken from the system build properties.
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Asks for the current package's PackageInfo with GET_CONFIGURATIONS; getVersionCode and
     * getVersionName both read their field from this result, and any exception here is printed and
     * turned into null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getOsVersion() {
        // Filler computation; the returned value does not depend on it
        int masked = Filler.nextInt(10) & 0xaa;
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
                Filler.printFlag("getInfo$=", highMatch & lowMismatch | !highMatch & !lowMismatch, System.out);
            }
        }
        String osVersion = Build.VERSION.RELEASE;
        int seed = Filler.nextInt(10);
        int root = (int) Math.sqrt((seed + 5) * 3);
        if (root > seed + 105) {
            int mixed = 0xf0f0 ^ root;
            int folded = (mixed << 4 | mixed >> 4) % 1000;
            Filler.record(folded < 0 ? -folded : folded, "ret#", "calcRde");
        }
        return osVersion;
    }

    /**
     * 获取应用名称
     *
     * @param context 上下文
     * @return 应用名
     */
    public static String getAppName(Context context) {
        // The lookup uses the package name from the context's own ApplicationInfo; if it throws,
        // applicationInfo stays null and the label comes from ConfigUtils.getAppName() instead.
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (Exception ex) {
        }
        String labelRes;
        if (applicationInfo != null) {
            labelRes = (String) pm.getApplicationLabel(applicationInfo);
        } else {
            labelRes = ConfigUtils.getAppName();
        }
        return labelRes;
    }

    public static String getPackageSuffix() {
        // 当前应用包名
        String packageName = MobileXSdk.getContext().getPackageName();
        String packageMark;
        // split takes a regex, so the dot is escaped; e.g. com.example.notes splits into [com,
        // example, notes] and returns notes, while a name with no dots comes back whole.
        String[] array = packageName.split("\\.");
        packageMark = array[array.length - 1];
        Logger.log("getSoPackageMark#" + packageMark);
        return packageMark;
    }

    /**
     * 获取App配置文件AndroidManifest.xml里的meta-data值
     *
     * @param ctx     上下文
     * @param metaKey 键
     * @return 值
     */
    public static String getMetaData(Context ctx, String metaKey) {
        // A null context or key returns null before the PackageManager is touched.
        if (null == ctx) {
            return null;
        }
        if (null == metaKey) {
            return null;
        }
        String metaData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            // GET_META_DATA is needed for applicationInfo.metaData to be filled in; without that
            // flag the bundle is null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                if (null != applicationInfo.metaData) {
                    // Bundle.getString returns null when the key is absent or its value is not a
                    // string, such as an integer meta-data entry.
                    metaData = applicationInfo.metaData.getString(metaKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught; metaData stays null in that case.
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * Writes the full trace, including any cause chain, into an in-memory writer and returns its
     * text; if that throws, as with a null throwable, the result is the error prefix followed by
     * the exception message.
     */
    public static String getStackTrace(Throwable throwable) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            return stringWriter.toString();
        } catch (Exception ex) {
            return "getStackTrace#error" + ex.getMessage();
        }
    }

    public static String getVersionCode(Context context) {
        // Filler computation; the returned value does not depend on it
        int masked = Filler.nextInt(10) & 0xaa;
        int rotated = masked >> 7 | masked << 1;
        boolean highMatch;
        if ((rotated & 0xf0) == 160) {
            highMatch = true;
        } else {
            highMatch = false;
        }
        if (highMatch) {
            boolean lowMismatch;
            if ((rotated & 0xf) != 5) {
                lowMismatch = true;
            } else {
                lowMismatch = false;
            }
            if (lowMismatch) {
                Filler.printFlag("getInfo$=", !lowMismatch & !highMatch | highMatch & lowMismatch, System.out);
            }
        }
        String versionCode = String.valueOf(getPackageInfo(context).versionCode);
        StringBuilder builder = new StringBuilder(Filler.nextString(12));
        if (builder.length() > Filler.nextIntBetween(10, 100)) {
            String part = Filler.mix(2, 4, "ytoje94zupkfa50vq", builder).substring(0, 5);
            part.replace('x', 'a');
            Log.d("fa50vq", "7chmrw".concat(part));
        }
        return versionCode;
    }

    /**
     * Uses the same GET_CONFIGURATIONS lookup as getVersionCode.
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }


}
