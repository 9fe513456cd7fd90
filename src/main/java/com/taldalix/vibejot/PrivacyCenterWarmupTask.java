package com.taldalix.vibejot;

/**
 * Running this only calls PrivacyCenterWebBridge.sendPageLoadFailed; it holds no state.
 */
public final class PrivacyCenterWarmupTask implements Runnable {
    @Override
    public final void run() {
        PrivacyCenterWebBridge.sendPageLoadFailed();
    }
}
