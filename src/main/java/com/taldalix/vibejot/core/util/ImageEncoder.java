/*
 * Reads a whole file into memory and returns its bytes as Base64 text. The two methods differ only
 * in whether failures are logged, and both return an empty string instead of throwing.
 */
package com.taldalix.vibejot.core.util;

import android.util.Base64;

import com.calsano.comx.utils.log.DmLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageEncoder {
    public static final String TAG = "JPXUtil-->h";


    /**
     * Copies the file into a byte buffer in 1024-byte reads, then encodes it with Base64.DEFAULT,
     * which breaks the output into lines with newlines. A missing or unreadable file returns "",
     * and so does an empty file because its encoding is also empty, so callers cannot tell these
     * cases apart.
     */
    public static String encodeFileToBase64(File file) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            // 打开文件输入流
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = fis.read(buffer)) != -1) {
                // 向输出流中写入数据
                bos.write(buffer, 0, count);
            }
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    if (bos != null) {
                        bos.close();
                    }
                }
            } catch (IOException e) {
            }
        }
        return "";
    }

    /**
     * Follows the same read-and-encode path as encodeFileToBase64. A read error and a close error
     * are each written to the debug log with their stack trace before "" is returned.
     */
    public static String encodeFileToBase64Logged(File file) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            // 打开文件输入流
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = fis.read(buffer)) != -1) {
                // 向输出流中写入数据
                bos.write(buffer, 0, count);
            }
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {

                DmLog.debug("FileCheckFactory", "checkFile#FileCheckThread#run#convertToBase64#error1=" + DeviceInfo.getStackTrace(e));

        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    if (bos != null) {
                        bos.close();
                    }
                }
            } catch (IOException e) {
                DmLog.debug("FileCheckFactory", "checkFile#FileCheckThread#run#convertToBase64#error2=" + DeviceInfo.getStackTrace(e));
            }
        }
        return "";
    }

}
