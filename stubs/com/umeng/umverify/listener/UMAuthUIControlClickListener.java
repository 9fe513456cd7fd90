// Plain stand-in of Umeng one-tap verify's auth-page click listener (com.umeng.umsdk:uverify, served by no registry here).
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {

    void onClick(String code, Context context, String jsonString);
}
