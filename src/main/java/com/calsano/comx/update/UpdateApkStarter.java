package com.calsano.comx.update;

import android.content.Context;
import android.text.TextUtils;

import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.bean.VersionUpdateModel;
import com.calsano.comx.module.MobileXSdk;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.utils.ConfigUtils;
import com.taldalix.vibejot.core.util.ActivityStack;
import com.taldalix.vibejot.core.util.CryptoContextInitializer;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.ResultSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the server for a newer version (appUpdate.do) and opens UpdateDialogActivity when there
 * is one to show.
 */
public class UpdateApkStarter {

    private static final String TAG = UpdateDialogActivity.TAG;

    private static final UpdateApkStarter instance = new UpdateApkStarter();

    private UpdateApkStarter() {
    }

    public static UpdateApkStarter getInstance() {
        return instance;
    }

    /**
     * Shows nothing when the answer has no version, when that version is the installed one, or
     * when the user cancelled that same version before and the update is not forced. The page
     * uses its default layout and counts as an inner request for its cooldown.
     */
    public void update() {
        if (MobileXSdk.getContext() == null) {
            return;
        }
        BaseFactory.getInstance().getVersionUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<ResultBean<VersionUpdateModel>>() {
                    @Override
                    public void onNext(ResultBean<VersionUpdateModel> resultBean) {
                        if (resultBean == null || resultBean.getCode() != 0 || resultBean.getData() == null) {
                            Logger.log(TAG, "update---> no update info");
                            return;
                        }
                        VersionUpdateModel model = resultBean.getData();
                        String version = model.getCurrentVersion();
                        if (TextUtils.isEmpty(version)
                                || TextUtils.equals(version, ConfigUtils.getVersionName())
                                || TextUtils.equals(version, ConfigUtils.getVersionCode())) {
                            Logger.log(TAG, "update---> already on version " + version);
                            return;
                        }
                        if (!model.isForcedUpdate() && TextUtils.equals(version, getIgnoredVersion())) {
                            Logger.log(TAG, "update---> version ignored by user: " + version);
                            return;
                        }
                        Context context = ActivityStack.getInstance().getTopActivity();
                        if (context == null) {
                            context = MobileXSdk.getContext();
                        }
                        UpdateDialogActivity.openPage(context, -1, model, true);
                    }
                });
    }

    /**
     * The version the user last cancelled on the update page, or "".
     */
    private static String getIgnoredVersion() {
        return CryptoContextInitializer.getInstance().getString(UpdateDialogActivity.VERSION_IGNORE);
    }
}
