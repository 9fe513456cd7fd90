// Plain stand-in of the Douyin open SDK's Authorization models (com.bytedance.ies.ugc.aweme:opensdk, served by no registry here).
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {

    public static class Request extends BaseReq {
        public String scope;
        public String optionalScope0;
        public String state;
        public String callerLocalEntry;
    }

    /** Type 2 is the authorization answer. */
    public static class Response extends BaseResp {
        public String authCode;

        @Override
        public int getType() {
            return 2;
        }
    }
}
