// Plain stand-in of the QQ open SDK's IUiListener (Tencent tauth, served by no registry here).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
