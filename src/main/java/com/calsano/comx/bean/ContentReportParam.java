/*
 * Request body for a content report. The constructor fills the nine fields that every report
 * carries. The optional resource file, its file name and the screenshot list are attached
 * afterwards through setters.
 */
package com.calsano.comx.bean;

import java.util.List;

/**
 * complaint.do 的请求体：举报分类、被举报资源、举报描述与联系方式。
 */
public class ContentReportParam {
    //举报分类id
    private String typeId;
    //模块编码
    private String moduleCode;
    //资源id
    private String resId;
    //资源类型
    private int resType;
    //资源地址
    private String resUrl;
    //资源内容
    private String resContent;
    //举报描述
    private String content;
    //联系电话（已编码）
    private String phone;
    //自定义参数
    private String customParameters;
    //Base64 编码的资源文件
    private String resFile;
    //资源文件原始文件名
    private String resFileOriginalFilename;
    //举报截图
    private List<FileImage> images;

    /**
     * resFile, resFileOriginalFilename and images are not touched here, so they stay null until
     * their setters run.
     */
    public ContentReportParam(String typeId, String moduleCode, String resId, int resType, String resUrl,
                              String resContent, String content, String phone, String customParameters) {
        this.typeId = typeId;
        this.moduleCode = moduleCode;
        this.resId = resId;
        this.resType = resType;
        this.resUrl = resUrl;
        this.resContent = resContent;
        this.content = content;
        this.phone = phone;
        this.customParameters = customParameters;
    }

    public void setImages(List<FileImage> images) {
        this.images = images;
    }

    public void setResFile(String resFile) {
        this.resFile = resFile;
    }

    /**
     * Setting this is separate from setResFile; a file set without this call leaves its name null.
     */
    public void setResFileOriginalFilename(String resFileOriginalFilename) {
        this.resFileOriginalFilename = resFileOriginalFilename;
    }
}
