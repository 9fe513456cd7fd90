package com.taldalix.vibejot;

/**
 * Running this only calls PrivacyCenterWebBridge.notifyPageLoadFailed; it holds no state.
 */
public final class PrivacyCenterWarmupTask implements Runnable {
    @Override
    public final void run() {
        PrivacyCenterWebBridge.INSTANCE.notifyPageLoadFailed();
    }
}
