package com.taldalix.vibejot.core.util;

import android.text.TextUtils;

import com.calsano.comx.bean.BasePreConfigModel;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.listener.FactoryCallBack;
import com.calsano.comx.net.factory.BaseFactory;

import rx.schedulers.Schedulers;

/**
 * Loads the pre-config (getConfig.do) and keeps the key material it carries in
 * AwsCredentialSource: awsK and awsNum (encoded under the vest key) and the RSA public and private
 * keys of that key set. The key material is stored before the callback runs, and the callback runs
 * on the request's thread, so a caller waiting on the main thread still finds the keys.
 */
public class FactoryConfigLoader {
    private static final FactoryConfigLoader INSTANCE = new FactoryConfigLoader();

    private FactoryConfigLoader() {
    }

    public static FactoryConfigLoader getInstance() {
        return INSTANCE;
    }

    public static FactoryConfigLoader get() {
        return INSTANCE;
    }

    /**
     * The pre-init load: when the request fails, a key set kept from an earlier load still counts
     * as success.
     */
    public void load(FactoryCallBack callBack) {
        request(callBack, true);
    }

    /**
     * Asks the backend again; only a pre-config with a usable key set counts as success.
     */
    public void refresh(FactoryCallBack callBack) {
        request(callBack, false);
    }

    public void preData(FactoryCallBack callBack) {
        refresh(callBack);
    }

    private void request(final FactoryCallBack callBack, final boolean keepStored) {
        BaseFactory.getInstance().getPreConfig()
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultSubscriber<ResultBean<BasePreConfigModel>>() {
                    // An exception thrown by the callback comes back through onError; the
                    // callback must not hear twice.
                    private boolean delivered;

                    @Override
                    public void onNext(ResultBean<BasePreConfigModel> resultBean) {
                        boolean ok = resultBean != null && resultBean.getCode() == 0 && save(resultBean.getData());
                        Logger.info("FactoryConfigLoader", "preConfig#ok=" + ok + "#awsNum=" + AwsCredentialSource.readNum());
                        deliver(ok || keepStored && hasKeySet());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (!delivered) {
                            deliver(keepStored && hasKeySet());
                        }
                    }

                    private void deliver(boolean success) {
                        delivered = true;
                        if (callBack == null) {
                            return;
                        }
                        if (success) {
                            callBack.onSuccess();
                        } else {
                            callBack.onError();
                        }
                    }
                });
    }

    private static boolean save(BasePreConfigModel model) {
        if (model == null) {
            return false;
        }
        AwsCredentialSource.writeKeyPair(model.getAwsK(), model.getAwsNum());
        int awsNum = AwsCredentialSource.readNum();
        if (awsNum < 1) {
            return false;
        }
        AwsCredentialSource.writeRsaKeys(awsNum, model.getPublicKey(), model.getPrivateKey());
        return hasKeySet();
    }

    private static boolean hasKeySet() {
        int awsNum = AwsCredentialSource.readNum();
        return awsNum > 0 && !TextUtils.isEmpty(AwsCredentialSource.readKey())
                && AwsCredentialSource.getPublicKey(awsNum) != null;
    }
}
