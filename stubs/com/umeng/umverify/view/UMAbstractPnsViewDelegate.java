// Plain stand-in of Umeng one-tap verify's custom-layout delegate (com.umeng.umsdk:uverify, served by no registry here).
package com.umeng.umverify.view;

import android.view.View;

/** Told the root of a registered custom layout once the auth page inflates it. */
public abstract class UMAbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);
}
