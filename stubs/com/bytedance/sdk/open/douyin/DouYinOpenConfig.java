// Plain stand-in of the Douyin open SDK's DouYinOpenConfig (com.bytedance.ies.ugc.aweme:opensdk, served by no registry here).
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {

    final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
