// Plain stand-in of ByteDance BDConvert, a Kotlin object (com.bytedance.ads:AppConvert, served by no registry here).
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

/** There is no ad-conversion service here: init keeps the config and sends nothing. */
public final class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    private BDConvertConfig config;

    private BDConvert() {
    }

    public void init(Context context, BDConvertConfig config) {
        this.config = config;
    }
}
