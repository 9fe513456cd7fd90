package com.taldalix.vibejot

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.taldalix.vibejot.core.util.ActivityStack

/**
 * The app's Application: makes the context reachable, loads the vendor's native library and hooks the
 * auth web pages of the login SDKs. The SDK's pre-init waits for the user's privacy consent, so it
 * starts only when Dart asks for it (deferPreInit).
 */
class VibeJotApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        VibeJotApplicationHolder.INSTANCE.setAppContext(this)
        // The SDK's activity stack must see MainActivity, which exists before the deferred pre-init;
        // the update page opens only over a tracked activity.
        ActivityStack.getInstance().init(this)
        CommonsdkNativeLibGuard.tryLoad(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                AuthWebViewActivityFixer.fixIfNeeded(activity)
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun deferPreInit() {
        MobileXSdkBootstrap.run(this)
    }
}
