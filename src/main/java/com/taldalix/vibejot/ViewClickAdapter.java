package com.taldalix.vibejot;

import android.app.Activity;
import android.view.View;

import com.taldalix.vibejot.umeng.UmengLoginBridgeActivity;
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
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                // AuthWebViewActivityFixer's close binding: target is the tag that names the view.
                LoginDebugEmitter.INSTANCE.log("AuthWebFix", this.target + " clicked -> finish");
                this.activity.finish();
                return;
            default:
                // The custom close button of the Umeng login page.
                LoginDebugEmitter.INSTANCE.log("UmengBridge", "自定义关闭按钮点击");
                ((UMVerifyHelper) this.target).quitLoginPage();
                ((UmengLoginBridgeActivity) this.activity).finishWithError("USER_CANCEL", "用户取消");
                return;
        }
    }
}
