package com.calsano.comx.xfg;

import android.text.TextUtils;

import com.calsano.comx.bean.BaseConfigModel;
import com.calsano.comx.bean.RecommendListModel;
import com.calsano.comx.net.factory.ConfigManager;

import java.util.List;

/**
 * Business settings from the recommend list of the cached start-up config (startApp.do), looked
 * up by key. Each call reads the cache again, so a refreshed config is seen at once.
 */
public class InitConfigRecommends {

    private static final InitConfigRecommends instance = new InitConfigRecommends();

    private InitConfigRecommends() {
    }

    public static InitConfigRecommends getInstance() {
        return instance;
    }

    /**
     * The first entry whose key equals key, or null when there is none or no config is cached.
     */
    public RecommendListModel getRecommendModel(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        BaseConfigModel config = ConfigManager.getCachedConfig();
        List<RecommendListModel> recommend = config == null ? null : config.getRecommend();
        if (recommend == null) {
            return null;
        }
        for (RecommendListModel model : recommend) {
            if (model != null && TextUtils.equals(key, model.getKey())) {
                return model;
            }
        }
        return null;
    }
}
