/*
 * One report category as an id and a display name, both only read.
 */
package com.calsano.comx.bean;

/**
 * getType.do 返回的一种举报分类。
 */
public class ReportType {
    //分类id
    private String id;
    //分类名称
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
