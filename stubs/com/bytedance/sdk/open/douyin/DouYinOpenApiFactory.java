// Plain stand-in of the Douyin open SDK's DouYinOpenApiFactory (com.bytedance.ies.ugc.aweme:opensdk, served by no registry here).
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * authorize hands the request to the Douyin app (package com.ss.android.ugc.aweme) when the device
 * has it, and returns false when not (as here, unless a test installs it). Douyin answers by starting
 * the request's callerLocalEntry with the Authorization.Response in its extras (Response.toBundle);
 * handleIntent hands such an answer to onResp, and any other intent to onErrorIntent.
 */
public class DouYinOpenApiFactory {

    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    private static DouYinOpenConfig config;

    public static void init(DouYinOpenConfig openConfig) {
        config = openConfig;
    }

    public static DouYinOpenApi create(final Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean authorize(Authorization.Request request) {
                try {
                    activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                Intent intent = new Intent().setClassName(DOUYIN_PACKAGE, DOUYIN_PACKAGE + ".AuthorizeActivity")
                        .putExtra("client_key", config == null ? null : config.clientKey)
                        .putExtra("scope", request.scope)
                        .putExtra("state", request.state)
                        .putExtra("caller_local_entry", request.callerLocalEntry);
                activity.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras != null && extras.getInt(Authorization.Response.TYPE, 0) == 2) {
                    if (handler != null) {
                        handler.onResp(Authorization.Response.fromBundle(extras));
                    }
                    return true;
                }
                if (handler != null) {
                    handler.onErrorIntent(intent);
                }
                return false;
            }
        };
    }
}
