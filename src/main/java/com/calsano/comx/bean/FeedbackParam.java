/*
 * Request body for submitting feedback: the type, the device details, the text, a contact, and an
 * optional list of screenshots.
 */
package com.calsano.comx.bean;

import java.util.List;

/**
 * userFeedback.do 的请求体：反馈类型、设备信息、反馈内容与联系方式。
 */
public class FeedbackParam {
    //反馈类型
    private String feedbackType;
    //系统类型
    private String osType;
    //手机厂商
    private String iphoneManufacturer;
    //系统版本
    private String phoneVersion;
    //App 版本号
    private String appVersion;
    //设备id
    private String deviceId;
    //反馈内容
    private String content;
    //联系方式
    private String contact;
    //反馈截图
    private List<FileImage> imageList;

    /**
     * Takes the eight text fields in this order. imageList stays null here, so feedback built
     * without setImageList carries no screenshots.
     */
    public FeedbackParam(String feedbackType, String osType, String iphoneManufacturer, String phoneVersion,
                         String appVersion, String deviceId, String content, String contact) {
        this.feedbackType = feedbackType;
        this.osType = osType;
        this.iphoneManufacturer = iphoneManufacturer;
        this.phoneVersion = phoneVersion;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.content = content;
        this.contact = contact;
    }

    /**
     * Stores the list reference as given, so later changes to that list also change what this
     * object holds.
     */
    public void setImageList(List<FileImage> imageList) {
        this.imageList = imageList;
    }
}
