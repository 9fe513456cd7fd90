/*
 * Declares the calls a native host answers: going back from or jumping to a named page, showing a
 * dialog, opening a web view, setting and reading named keys, and hiding or showing named
 * components.
 */
package com.taldalix.vibejot.core.util;

/**
 * 原生桥接
 */
public interface NativeBridge {
    void appBackPage(String pageName);

    void dialog(String title, String body);

    void jumpAndroidPage(String pageName, String jsonObject);

    void jumpWebView(String title, String urlPath, int landscape);

    void setKey(String name);

    String getKey(String name);

    void androidComponentHide(String name);

    void androidComponentShow(String name);
}
