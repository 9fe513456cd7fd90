package com.calsano.comx.update;

import android.view.View;

/**
 * Callbacks of the update page, registered through UpdateUiProxy.
 */
public interface UpdateListener {
    void onClickCancel();

    void onClickUpdate();

    /**
     * rootView is the page's window decor view, e.g. to restyle the dialog.
     */
    void onUpdatePageShow(View rootView);
}
