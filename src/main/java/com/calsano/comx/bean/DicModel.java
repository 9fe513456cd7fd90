/*
 * One dictionary entry as a name and value pair; this class only reads the two fields and never
 * sets them.
 */
package com.calsano.comx.bean;

/**
 * getDataValues.do 返回的一条字典数据。
 */
public class DicModel {
    //字典项名称
    private String name;
    //字典项取值
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
