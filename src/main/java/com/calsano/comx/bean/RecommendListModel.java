/*
 * Serializable record of one recommended setting: a key, its value in nameCn, an int start flag
 * and a boolean switch.
 */
package com.calsano.comx.bean;

import java.io.Serializable;

/**
 * 启动配置里的一条推荐配置：业务 key 与其取值。
 */
public class RecommendListModel implements Serializable {
    //业务key
    private String key;
    //取值
    private String nameCn;
    //是否启用
    private int isstart;
    //开关值
    private boolean df;

    public int getIsstart() {
        return isstart;
    }

    public String getKey() {
        return key;
    }

    public String getNameCn() {
        return nameCn;
    }

    /**
     * df has no setter, so an instance filled only through the setters always reports false.
     */
    public boolean isDf() {
        return df;
    }

    public void setIsstart(int isstart) {
        this.isstart = isstart;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    /**
     * Lists all four fields for logging, and an unset string prints as null, for example
     * RecommendListModel{key='a', nameCn='null', isstart=0, df=false}.
     */
    @Override
    public String toString() {
        return "RecommendListModel{" +
                "key='" + key + '\'' +
                ", nameCn='" + nameCn + '\'' +
                ", isstart=" + isstart +
                ", df=" + df +
                '}';
    }
}
