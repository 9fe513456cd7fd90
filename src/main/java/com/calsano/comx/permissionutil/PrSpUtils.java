/*
 * Lazily opens one private SharedPreferences file, named by the MD5 of the package name plus a
 * fixed suffix, and reads and writes strings in it through the SDK's application context.
 */
package com.calsano.comx.permissionutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsano.comx.module.MobileXSdk;

public class PrSpUtils {

    private static SharedPreferences mPreferences;

    public static String getString(String key, String defVal) {
        init(MobileXSdk.getContext());
        // If the file could not be opened, an empty string is returned rather than defVal.
        if (mPreferences == null) {
            return "";
        }
        return mPreferences.getString(key, defVal);
    }

    public static void init(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(PrMd5.md5(context.getPackageName() + "praesax21x2da"), Context.MODE_PRIVATE);
        }
    }

    public static boolean putString(String key, String value) {
        init(MobileXSdk.getContext());
        if (mPreferences == null) {
            return false;
        }
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(key, value);
        // commit writes synchronously and reports whether it succeeded.
        return edit.commit();
    }

}
