package com.calsano.comx.bean;

import java.io.Serializable;

/**
 * 举报页的入参：被举报的资源及其所属模块。
 * Serializable because it is handed to ReportActivity as an Intent extra.
 */
public class ReportParams implements Serializable {
    //本地资源文件路径
    private String resPath;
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
    //自定义参数
    private String customParameters;

    public String getCustomParameters() {
        return customParameters;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getResContent() {
        return resContent;
    }

    public String getResId() {
        return resId;
    }

    public String getResPath() {
        return resPath;
    }

    public int getResType() {
        return resType;
    }

    public String getResUrl() {
        return resUrl;
    }
}
