/*
 * Shared base for auth-page styles. It keeps the activity, its application context, the verify
 * helper, the UI config taken from UmengConfig and the login listener, and offers helpers that
 * subclasses use while building the page. init is the factory that picks a subclass from a UI
 * type, and release detaches listeners and registered views from the helper. updateScreenSize
 * writes the screen size in dp, oriented to the requested orientation, into two public fields.
 */
package com.calsano.comx.login.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * 统一抽取授权页面公共类
 */
public abstract class BaseUIConfig implements AuthPageConfig {

    public Activity mActivity;
    public Context mContext;
    public UMVerifyHelper mAuthHelper;
    public UMAuthUIConfig umAuthUIConfig;
    public UmengConfig umengConfig;
    public UmLoginListener umLoginListener;
    /**
     * Set by updateScreenSize; both are zero until it runs.
     */
    public int mScreenHeightDp;
    public int mScreenWidthDp;

    public BaseUIConfig(Activity activity, UmengConfig umengConfig, UMVerifyHelper verifyHelper, UmLoginListener umLoginListener) {
        this.mActivity = activity;
        // Views are built with the application context, not the activity.
        this.mContext = mActivity.getApplicationContext();
        this.umAuthUIConfig = umengConfig.getAuthUIConfig();
        this.umengConfig = umengConfig;
        this.mAuthHelper = verifyHelper;
        this.umLoginListener = umLoginListener;
    }

    /**
     * 生成不同类型的页面配置
     */
    public static AuthPageConfig init(Constant.UI_TYPE uiType, Activity mActivity, UmengConfig umengConfig, UMVerifyHelper verifyHelper, UmLoginListener umLoginListener) {
        // Only FULL_PORT yields a config; any other UI type returns null, so callers must check
        // the result.
        AuthPageConfig config = null;
        switch (uiType) {
            //全屏竖屏
            case FULL_PORT:
                config = new FullPortConfig(mActivity, umengConfig, verifyHelper, umLoginListener);
                break;
            default:
                break;
        }
        return config;
    }

    /**
     * 切换其他账号，单独处理
     */
    public View initSwitchView(int marginTop) {

        TextView tv_switch = new TextView(mContext);
        // Fixed at 50 dp tall, as wide as its text and centred horizontally. marginTop is given in
        // dp and is converted to pixels.
        RelativeLayout.LayoutParams lp_switch = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(mContext, 50));
        lp_switch.setMargins(0,AppUtils.dp2px(mContext, marginTop),0,0);
        lp_switch.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tv_switch.setText(umAuthUIConfig.getAuthUIConfig().getSwitchAccText());
        tv_switch.setTextSize(TypedValue.COMPLEX_UNIT_SP, umengConfig.getSwitchAccTextSize());
        tv_switch.setLayoutParams(lp_switch);
        return tv_switch;
    }

    public void release() {
        // Clears both callbacks and both kinds of registered custom views, so the helper stops
        // calling into this config.
        mAuthHelper.setAuthListener(null);
        mAuthHelper.setUIClickListener(null);
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removeAuthRegisterXmlConfig();
    }

    public int makeTextSizeSpec(int size, int mode) {
        // Packs size into the low 30 bits and mode into the top 2, like a View measure spec. For
        // example, size 16 with mode 1 << 30 gives 0x40000010. Sizes at or above 2^30 lose their
        // high bits.
        return (size & ((1 << 30) - 1)) | (mode & (3 << 30));
    }

    /**
     * 处理屏幕的宽高
     */
    public void updateScreenSize(int ori) {
        int mHeightPx = AppUtils.getPhoneHeightPixels(mContext);
        int mWidthPx = AppUtils.getPhoneWidthPixels(mContext);

        int mHeightDp = AppUtils.px2dp(mContext, mHeightPx);
        int mWidthDp = AppUtils.px2dp(mContext, mWidthPx);
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        // BEHIND defers to the activity underneath, so the activity's own requested orientation is
        // used instead.
        if (ori == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            ori = mActivity.getRequestedOrientation();
        }
        if (ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                ori == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
                ori == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            // Portrait requests map to ROTATION_180, which is handled like ROTATION_0 and leaves
            // width and height as measured. Landscape requests map to ROTATION_90, which swaps
            // them. Any other orientation keeps the display's actual rotation. Example: 1080 by
            // 2340 px at density 3 is 360 by 780 dp, and a landscape request stores width 780 and
            // height 360.
            rotation = Surface.ROTATION_180;
        } else if (ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                ori == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                ori == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            rotation = Surface.ROTATION_90;
        }
        switch (rotation) {
            case Surface.ROTATION_0: //竖屏，默认0°
                mScreenWidthDp = mWidthDp;
                mScreenHeightDp = mHeightDp;
                break;

            case Surface.ROTATION_90://横屏，顺时针旋转90°
                mScreenWidthDp = mHeightDp;
                mScreenHeightDp = mWidthDp;
                break;

            case Surface.ROTATION_180://竖屏，顺时针旋转180°
                mScreenWidthDp = mWidthDp;
                mScreenHeightDp = mHeightDp;
                break;

            case Surface.ROTATION_270://横屏，顺时针旋转270°
                mScreenWidthDp = mHeightDp;
                mScreenHeightDp = mWidthDp;
                break;
            // An unknown rotation value leaves the previous sizes untouched.
            default:
                break;
        }
    }

    @Override
    public void onResume() {

    }
}
