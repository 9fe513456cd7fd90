package com.calsano.comx.module;

import android.app.Activity;
import android.content.Intent;

import com.taldalix.vibejot.core.util.CryptoContextInitializer;
import com.taldalix.vibejot.core.util.UploadSwitch;
import com.calsano.comx.listener.PrivacyCenterListener;
import com.calsano.comx.ui.act.PrivacyCenterActivity;

/**
 * Privacy centre calls. The listener given to openCenter is kept until the next openCenter, and
 * PrivacyCenterActivity reports logout and cancel through it.
 */
public class MobileXPrivacy {
    private static PrivacyCenterListener privacyCenterListener;

    public static void openCenter(Activity activity, PrivacyCenterListener listener) {
        privacyCenterListener = listener;
        activity.startActivity(new Intent(activity, PrivacyCenterActivity.class));
    }

    /**
     * openType 0, 1 and 2 open the home page, the personal information page and the third-party
     * SDK list; the listener kept from openCenter stays in place.
     */
    public static void openPage(Activity activity, int openType) {
        Intent intent = new Intent(activity, PrivacyCenterActivity.class);
        intent.putExtra("openType", openType);
        activity.startActivity(intent);
    }

    /**
     * Shows or hides the revoke-consent button of the privacy centre.
     */
    public static void setIsShowCancelPrivacy(boolean isShow) {
        UploadSwitch.getInstance().setEnabled(isShow);
    }

    /**
     * Push is on until the user turns it off in the privacy centre.
     */
    public static boolean pushSwitch() {
        return CryptoContextInitializer.getInstance().getBoolean("app_push_switch", true);
    }

    public static void setPushSwitch(boolean isOpen) {
        CryptoContextInitializer.getInstance().put("app_push_switch", Boolean.valueOf(isOpen));
    }

    public static PrivacyCenterListener getPrivacyCenterListener() {
        return privacyCenterListener;
    }
}
