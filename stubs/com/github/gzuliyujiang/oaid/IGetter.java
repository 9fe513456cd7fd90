// Plain stand-in of the Android_CN_OAID library's IGetter (com.github.gzu-liyujiang:Android_CN_OAID, served by no registry here).
package com.github.gzuliyujiang.oaid;

public interface IGetter {

    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
