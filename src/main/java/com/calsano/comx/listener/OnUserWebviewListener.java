/*
 * Listener for page-to-host requests: open a page with url, title and type, show dialog content,
 * go back, or show/hide a component, each carrying a string.
 */
package com.calsano.comx.listener;

public interface OnUserWebviewListener {
    void jumpWebView(String url, String title, int type);

    void dialog(String content);

    void appBackPage(String data);

    void androidComponentShow(String data);

    void androidComponentHide(String data);
}
