// Plain stand-in of the Douyin open SDK's Authorization models (com.bytedance.ies.ugc.aweme:opensdk, served by no registry here).
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {

    public static class Request extends BaseReq {
        public String scope;
        public String optionalScope0;
        public String state;
        public String callerLocalEntry;
    }

    /** Type 2 is the authorization answer; Douyin hands it over in an Intent's extras (toBundle). */
    public static class Response extends BaseResp {
        public static final String TYPE = "douyin.resp.type";

        public String authCode;

        public void toBundle(Bundle bundle) {
            bundle.putInt(TYPE, getType());
            bundle.putInt("douyin.resp.errorCode", errorCode);
            bundle.putString("douyin.resp.errorMsg", errorMsg);
            bundle.putString("douyin.resp.authCode", authCode);
        }

        public static Response fromBundle(Bundle bundle) {
            Response response = new Response();
            response.errorCode = bundle.getInt("douyin.resp.errorCode");
            response.errorMsg = bundle.getString("douyin.resp.errorMsg");
            response.authCode = bundle.getString("douyin.resp.authCode");
            return response;
        }

        @Override
        public int getType() {
            return 2;
        }
    }
}
