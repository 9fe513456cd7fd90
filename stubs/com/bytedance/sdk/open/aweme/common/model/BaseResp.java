// Plain stand-in of the Douyin open SDK's BaseResp (com.bytedance.ies.ugc.aweme:opensdk, served by no registry here).
package com.bytedance.sdk.open.aweme.common.model;

/** A response from Douyin: errorCode 0 is success. */
public abstract class BaseResp {

    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
