package com.calsano.comx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * startApp.do / resetAppInfo.do 返回的启动配置与用户会话信息。
 * Serializable because it travels inside the cached ResultBean.
 */
public class BaseConfigModel implements Serializable {
    //服务器时间
    private long time;
    //用户token
    private String userToken;
    //追踪码
    private String traceCode;
    //用户ip
    private String rip;
    //注册时的版本
    private String registerVersion;
    //是否会员
    private boolean vip;
    //是否营销用户
    private boolean marketingUserFlag;
    //是否新用户
    private boolean newUserFlag;
    //是否默认token
    private boolean defaultTokenFlag;
    //是否绑定三方账号
    private boolean bindThirdFlag;
    //注册天数，可为空
    private Integer createDays;
    //注册时间
    private String createTime;
    //推荐配置列表
    private List<RecommendListModel> recommend;

    public Integer getCreateDays() {
        return createDays;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<RecommendListModel> getRecommend() {
        return recommend;
    }

    public String getRegisterVersion() {
        return registerVersion;
    }

    public String getRip() {
        return rip;
    }

    public long getTime() {
        return time;
    }

    public String getTraceCode() {
        return traceCode;
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean isBindThirdFlag() {
        return bindThirdFlag;
    }

    public boolean isDefaultTokenFlag() {
        return defaultTokenFlag;
    }

    public boolean isMarketingUserFlag() {
        return marketingUserFlag;
    }

    public boolean isNewUserFlag() {
        return newUserFlag;
    }

    public boolean isVip() {
        return vip;
    }

    public void setRecommend(List<RecommendListModel> recommend) {
        this.recommend = recommend;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        return "BaseConfigModel{" +
                "time=" + time +
                ", userToken='" + userToken + '\'' +
                ", traceCode='" + traceCode + '\'' +
                ", rip='" + rip + '\'' +
                ", registerVersion='" + registerVersion + '\'' +
                ", vip=" + vip +
                ", marketingUserFlag=" + marketingUserFlag +
                ", newUserFlag=" + newUserFlag +
                ", defaultTokenFlag=" + defaultTokenFlag +
                ", bindThirdFlag=" + bindThirdFlag +
                ", createDays=" + createDays +
                ", createTime='" + createTime + '\'' +
                ", recommend=" + recommend +
                '}';
    }
}
