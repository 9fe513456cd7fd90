package com.calsano.comx.module.analytics;

import com.calsano.comx.analytics.listeners.OnReceivedMultiDataListener;
import com.calsano.comx.analytics.network.entity.ABExpDataBean;
import com.calsano.comx.analytics.network.entity.ExpABData;
import com.calsano.comx.analytics.network.model.ABRequestParams;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.net.factory.BaseFactory;
import com.google.gson.reflect.TypeToken;
import com.taldalix.vibejot.core.util.CryptoContextInitializer;
import com.taldalix.vibejot.core.util.Logger;
import com.taldalix.vibejot.core.util.ResultSubscriber;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * AB-test values from statistics testing/get.do. The last values received are kept in the store,
 * so a failed request still answers with them.
 */
public class DataXAB {

    private static final String TAG = "MobileX";
    /**
     * Store key of the last Map<String, ExpABData> received.
     */
    private static final String AB_CACHE_KEY = "datax_ab_exp_values";

    private DataXAB() {
    }

    /**
     * Asks for the values of the given experiment variables (name to default value). The listener
     * is called exactly once: on the main thread with the server's values, or after a failure
     * with the cached values or an empty map (on the caller's thread when no request could be
     * built).
     */
    public static void getMultiExpValues(Map<String, Integer> expVars, final OnReceivedMultiDataListener listener) {
        ABRequestParams params = new ABRequestParams();
        params.setExpVars(expVars);
        try {
            BaseFactory.getInstance().loadExpData(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultSubscriber<ResultBean<ABExpDataBean>>() {
                        // An exception thrown by the listener comes back through onError; the
                        // listener must not hear twice.
                        private boolean delivered;

                        @Override
                        public void onNext(ResultBean<ABExpDataBean> resultBean) {
                            Map<String, ExpABData> values = null;
                            if (resultBean != null && resultBean.getCode() == 0 && resultBean.getData() != null) {
                                values = toMap(resultBean.getData().getExpList());
                            }
                            if (values != null) {
                                CryptoContextInitializer.getInstance().put(AB_CACHE_KEY, values);
                            } else {
                                Logger.warn(TAG, "getMultiExpValues---> no values, code: "
                                        + (resultBean == null ? "null" : resultBean.getCode()));
                                values = loadCached();
                            }
                            delivered = true;
                            deliver(listener, values);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (!delivered) {
                                delivered = true;
                                deliver(listener, loadCached());
                            }
                        }
                    });
        } catch (RuntimeException e) {
            // The request could not even be built, e.g. before the SDK has its init config.
            Logger.warn(TAG, "getMultiExpValues---> request failed: " + e);
            deliver(listener, loadCached());
        }
    }

    /**
     * Keyed by variable name; entries without a name are left out. Null when the list is null.
     */
    private static Map<String, ExpABData> toMap(List<ExpABData> expList) {
        if (expList == null) {
            return null;
        }
        Map<String, ExpABData> values = new HashMap<>();
        for (ExpABData data : expList) {
            if (data != null && data.getKey() != null) {
                values.put(data.getKey(), data);
            }
        }
        return values;
    }

    private static Map<String, ExpABData> loadCached() {
        try {
            Type type = new TypeToken<HashMap<String, ExpABData>>() {}.getType();
            Map<String, ExpABData> cached = CryptoContextInitializer.getInstance().get(AB_CACHE_KEY, type);
            if (cached != null) {
                return cached;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getMultiExpValues---> cache unreadable: " + e);
        }
        return new HashMap<>();
    }

    private static void deliver(OnReceivedMultiDataListener listener, Map<String, ExpABData> values) {
        if (listener != null) {
            listener.onReceivedData(values);
        }
    }
}
