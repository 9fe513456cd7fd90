/*
 * Remembers which permissions have been requested by storing their names as one comma-separated
 * string in PrSpUtils, and answers whether any of a given set is in it.
 */
package com.calsano.comx.permissionutil;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class PrUtils {

    private static final String SAVE_PERMISSION_LIST = "pr_se_xs_pion_lst";

    public static boolean isApply(String... permissions) {
        String savePermission = PrSpUtils.getString(SAVE_PERMISSION_LIST, "");
        // An empty stored value splits to a list holding only "", so no non-empty permission
        // matches.
        List<String> savePermissionList = Arrays.asList(savePermission.split(","));
        for (String permission : permissions) {
            if (savePermissionList.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public static void savePermission(String... permissions) {
        if (permissions == null) {
            return;
        }
        if (permissions.length == 0) {
            return;
        }
        String savePermission = PrSpUtils.getString(SAVE_PERMISSION_LIST, "");
        List<String> savePermissionList = Arrays.asList(savePermission.split(","));
        // Duplicates are checked only against the list read before the loop; for stored "a,b",
        // saving ("b","c") yields "a,b,c".
        StringBuffer sb = new StringBuffer(savePermission);
        for (String permission : permissions) {
            // The first name added to an empty list gets no leading comma.
            if (TextUtils.isEmpty(sb)) {
                sb.append(permission);
                continue;
            }
            if (savePermissionList.contains(permission)) {
                continue;
            }
            sb.append(",");
            sb.append(permission);
        }
        PrSpUtils.putString(SAVE_PERMISSION_LIST, sb.toString());
    }
}
