/*
 * Shows a dialog that cannot be cancelled and explains why permissions are wanted, then either
 * starts the system request or opens the app settings page. MobXPermissionUtils hands it the text,
 * permissions and callback through setRequest and shows it under TAG. onCreate picks what the
 * positive button does, onCreateView labels that button, and each button path ends in one callback
 * call, from the click or later from the permission result.
 */
package com.calsano.comx.permissionutil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calsano.comx.cmx.R;
import com.taldalix.vibejot.common.utils.PermissionSettings;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Says why permissions are wanted before the system dialog asks for them. When they were asked
 * for before and the system will no longer ask ("don't ask again"), the positive button opens the
 * app's settings page instead.
 */
public class ShowPermissionSystemDialog extends DialogFragment {
    static final String TAG = "ShowPermissionSystemDialog";

    /**
     * Each request registers under a new key, such as ShowPermissionSystemDialog#1 and then #2, so
     * it cannot collide with a launcher that is still registered.
     */
    private static int requestCount = 0;

    private String desc;
    private String[] permissions;
    private Function1<? super Boolean, Unit> callback;
    private boolean toSettings;

    /**
     * Must be called before show. These fields are not saved with the fragment, which is why a
     * recreated dialog finds callback null.
     */
    void setRequest(String desc, String[] permissions, Function1<? super Boolean, Unit> callback) {
        this.desc = desc;
        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps cannot close the dialog, so the user must pick a button and the
        // callback gets its answer.
        setCancelable(false);
        // Recreated by the system, the request and its callback are gone.
        if (callback == null) {
            dismissAllowingStateLoss();
            return;
        }
        FragmentActivity activity = requireActivity();
        PrSpUtils.init(activity);
        // Starts from PrUtils.isApply. Any permission for which the system would still show a
        // rationale means it can still ask, so the dialog asks instead of opening settings.
        toSettings = PrUtils.isApply(permissions);
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                toSettings = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.jpmx_dialog_permission, container, false);
        ((TextView) root.findViewById(R.id.tv_permission_desc)).setText(desc);
        TextView confirm = root.findViewById(R.id.tv_permission_confirm);
        confirm.setText(toSettings ? R.string.jpmx_permission_settings : R.string.jpmx_permission_allow);
        confirm.setOnClickListener(new ViewClickDispatcher(1, this));
        root.findViewById(R.id.tv_permission_cancel).setOnClickListener(new ViewClickDispatcher(0, this));
        return root;
    }

    public static void handleNegativeClick(ShowPermissionSystemDialog dialog, View view) {
        dialog.dismiss();
        dialog.callback.invoke(false);
    }

    public static void handlePositiveClick(ShowPermissionSystemDialog dialog, View view) {
        // Taken before dismiss, because requireActivity throws once the fragment is detached and
        // both branches still need the activity.
        FragmentActivity activity = dialog.requireActivity();
        dialog.dismiss();
        if (dialog.toSettings) {
            PermissionSettings.openAppSettings(activity);
            dialog.callback.invoke(false);
        } else {
            dialog.request(activity);
        }
    }

    /**
     * Asks through the activity's result registry, which outlives this dismissed dialog.
     */
    private void request(final FragmentActivity activity) {
        PrUtils.savePermission(permissions);
        // A one-element holder lets the callback, created before register returns, reach the
        // launcher assigned below.
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> permissionLauncher = activity.getActivityResultRegistry().register(
                TAG + "#" + (++requestCount), new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // Unregistered on the first result so the registry no longer holds this
                        // callback and its activity.
                        launcher[0].unregister();
                        boolean allGranted = true;
                        // Checks the current state of every requested permission instead of the
                        // result map, so the callback gets true only when all are held now.
                        for (String permission : permissions) {
                            allGranted &= MobXPermissionUtils.isGranted(activity, permission);
                        }
                        callback.invoke(allGranted);
                    }
                });
        launcher[0] = permissionLauncher;
        permissionLauncher.launch(permissions);
    }
}
