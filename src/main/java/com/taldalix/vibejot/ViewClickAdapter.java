package com.taldalix.vibejot;

import android.app.Activity;
import android.view.View;

import com.taldalix.vibejot.umeng.UmengLoginBridgeActivity;
import com.taldalix.vibejot.umeng.UmengLoginBridgeActivity$startUmengFlow$2;
import com.umeng.umverify.UMVerifyHelper;

/**
 * A click listener whose target type depends on the selector.
 */
public final class ViewClickAdapter implements View.OnClickListener {
    /** Picks which handler {@link #onClick(View)} calls. */
    public final int selector;
    public final Object target;
    public final Activity activity;

    /**
     * Selector 0 needs a String target. Every other value needs a UMVerifyHelper target and an
     * UmengLoginBridgeActivity. A mismatch only throws ClassCastException at click time, not here.
     */
    public ViewClickAdapter(Object target, int selector, Activity activity) {
        this.selector = selector;
        this.target = target;
        this.activity = activity;
    }

    @Override
    public final void onClick(View p) {
        switch (this.selector) {
            case 0:
                AuthWebViewActivityFixer.logCloseAndFinish((String) this.target, this.activity, p);
                return;
            default:
                UmengLoginBridgeActivity$startUmengFlow$2.onBackButtonClick((UMVerifyHelper) this.target, (UmengLoginBridgeActivity) this.activity, p);
                return;
        }
    }
}
