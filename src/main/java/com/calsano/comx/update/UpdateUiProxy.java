/*
 * A process-wide singleton that holds at most one UpdateListener. It relays the update page's
 * show, update-click and cancel-click events to that listener and does nothing when none is
 * registered. Registering replaces any earlier listener, and the update activity clears it when
 * destroyed.
 */
package com.calsano.comx.update;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class UpdateUiProxy {
    private final Handler mainHandler;
    private UpdateListener updateCallBack = null;

    private UpdateUiProxy() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void onClickCancel() {
        if (updateCallBack != null) {
            updateCallBack.onClickCancel();
        }
    }

    public void onClickUpdate() {
        if (updateCallBack != null) {
            updateCallBack.onClickUpdate();
        }
    }

    public void onUpdatePageShow(View rootView) {
        if (updateCallBack != null) {
            updateCallBack.onUpdatePageShow(rootView);
        }

    }

    public static UpdateUiProxy getInstance() {
        return UpdateUiProxy.UpdateUiProxyHolder.mInstance;
    }

    public void registerUpdateCallBack(UpdateListener updateCallBack) {
        this.updateCallBack = updateCallBack;
    }

    public void unRegisterUpdateCallBack() {
        updateCallBack = null;
    }

    /**
     * Holder idiom: the JVM creates mInstance lazily and thread-safely on the first getInstance
     * call.
     */
    public static final class UpdateUiProxyHolder {
        static final UpdateUiProxy mInstance = new UpdateUiProxy();

        private UpdateUiProxyHolder() {
        }
    }
}
