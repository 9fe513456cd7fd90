package com.calsano.comx.module;

import com.taldalix.vibejot.core.util.FileCheckFactory;
import com.calsano.comx.listener.CheckCallback;

import java.io.File;

/**
 * Content checks: a local image, or a text, against a scene code of the backend.
 */
public class MobileXCommon {

    public static void checkFile(File file, String sceneCode, CheckCallback checkCallback) {
        FileCheckFactory.newInstance().checkFile(file, sceneCode, checkCallback);
    }

    /**
     * The text goes to check/txt.do; an empty text passes without a request.
     */
    public static void checkText(String text, String sceneCode, CheckCallback checkCallback) {
        FileCheckFactory.newInstance().checkRemoteFile(text, sceneCode, checkCallback);
    }
}
