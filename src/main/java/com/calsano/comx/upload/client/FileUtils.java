/*
 * Takes the extension from the last segment of a file path, returning "" when there is none.
 */
package com.calsano.comx.upload.client;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 文件后缀，不带"."，小写；没有后缀时返回""。
     * 例如 "/a/b.c/Photo.JPG" 返回 "jpg"。
     */
    public static String getSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Cutting at the last '/' first means a dot in a directory name such as "b.c" is ignored.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int index = name.lastIndexOf('.');
        // No dot, or a trailing dot as in "name.", gives ""; a leading dot as in ".cfg" still
        // gives "cfg".
        if (index < 0 || index == name.length() - 1) {
            return "";
        }
        return name.substring(index + 1).toLowerCase(Locale.ROOT);
    }
}
