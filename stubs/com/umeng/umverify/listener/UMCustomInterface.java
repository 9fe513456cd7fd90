// Plain stand-in of Umeng one-tap verify's custom-view click callback (com.umeng.umsdk:uverify, served by no registry here).
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMCustomInterface {

    void onClick(Context context);
}
