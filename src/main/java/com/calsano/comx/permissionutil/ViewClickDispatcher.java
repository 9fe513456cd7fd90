/*
 * Routes a view click to one of three handlers chosen by mode: 0 to the permission dialog's
 * negative handler, 1 to its positive handler, any other value to the policy page's close handler.
 */
package com.calsano.comx.permissionutil;

import android.view.View;

import com.taldalix.vibejot.PolicyWebViewActivity;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ViewClickDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        // target is cast to the type the mode implies, so a mismatched pair fails with
        // ClassCastException on click.
        switch (this.mode) {
            case 0:
                ShowPermissionSystemDialog.handleNegativeClick((ShowPermissionSystemDialog) this.target, it);
                return;
            case 1:
                ShowPermissionSystemDialog.handlePositiveClick((ShowPermissionSystemDialog) this.target, it);
                return;
            default:
                ((PolicyWebViewActivity) this.target).handleCloseClick((PolicyWebViewActivity) this.target, it);
                return;
        }
    }
}
