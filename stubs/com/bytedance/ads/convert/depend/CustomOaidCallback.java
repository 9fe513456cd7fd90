// Plain stand-in of ByteDance BDConvert's custom OAID source (com.bytedance.ads:AppConvert, served by no registry here).
package com.bytedance.ads.convert.depend;

public interface CustomOaidCallback {

    String get();
}
