package com.calsano.comx.permissionutil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MobXPermissionUtils {

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, FragmentManager fragmentManager, String desc,
                                         String permission, Function1<? super Boolean, Unit> callback) {
        requestPermission(activity, fragmentManager, desc, new String[]{permission}, callback);
    }

    /**
     * callback gets true at once when every permission is held. Otherwise a dialog shows desc
     * first and the system is asked only after the user agrees; callback then gets whether all
     * were granted, or false when the user declines.
     */
    public static void requestPermission(Activity activity, FragmentManager fragmentManager, String desc,
                                         String[] permissions, Function1<? super Boolean, Unit> callback) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            callback.invoke(true);
            return;
        }
        ShowPermissionSystemDialog dialog = new ShowPermissionSystemDialog();
        dialog.setRequest(desc, permissions, callback);
        dialog.show(fragmentManager, ShowPermissionSystemDialog.TAG);
    }
}
