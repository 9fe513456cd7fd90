package com.calsano.comx.bean;

import java.io.Serializable;

/**
 * appUpdate.do 返回的版本更新信息。
 * Serializable because it is handed to UpdateDialogActivity as an Intent extra.
 */
public class VersionUpdateModel implements Serializable {
    //更新说明
    private String message;
    //是否强制更新
    private boolean forcedUpdate;
    //最新版本
    private String currentVersion;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getMessage() {
        return message;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }
}
