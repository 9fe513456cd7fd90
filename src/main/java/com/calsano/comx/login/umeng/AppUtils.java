/*
 * Static helpers that convert between pixels and density-independent pixels and read the display's
 * pixel size from a Context.
 */
package com.calsano.comx.login.umeng;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppUtils {

    /**
     * 将px值转换为dp值
     */
    public static int px2dp(Context context, float pxValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            // If the density cannot be read, the input is returned truncated and unscaled.
            return (int) pxValue;
        }
        // Adding 0.5 before the int cast rounds to nearest for positive values: 75 px at density
        // 2.0 gives 37.5 + 0.5 = 38.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将dp值转换为px值
     */
    public static int dp2px(Context context, float dpValue) {
        float scale;
        try {
             scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取手机屏幕高度(px)
     */
    public static int getPhoneHeightPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the metrics keep their default values, so the result is 0.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }


    /**
     * 获取手机屏幕宽度(px)
     */
    public static int getPhoneWidthPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }
}
