// Plain stand-in of the Alipay SDK's AuthTask (com.alipay.sdk:alipaysdk-android, served by no registry here).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** There is no Alipay here: authV2 answers as a user who cancels, resultStatus "6001" and an empty result. */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
