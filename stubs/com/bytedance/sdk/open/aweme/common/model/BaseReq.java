// Plain stand-in of the Douyin open SDK's BaseReq (com.bytedance.ies.ugc.aweme:opensdk, served by no registry here).
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
