/*
 * Pairs the Base64 text of one image with its file name; both are set once by the constructor,
 * since the class has no setters.
 */
package com.calsano.comx.bean;

/**
 * 随反馈或举报提交的一张图片：Base64 内容与文件名。
 */
public class FileImage {
    //Base64 编码的图片内容
    private String base64;
    //文件名
    private String name;

    public FileImage(String base64, String name) {
        this.base64 = base64;
        this.name = name;
    }
}
