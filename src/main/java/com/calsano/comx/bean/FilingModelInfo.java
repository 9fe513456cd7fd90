/*
 * Filing details of an algorithm: its registered name and its filing code, both only read through
 * getters.
 */
package com.calsano.comx.bean;

/**
 * getAIModelCode.do 返回的算法备案信息。
 */
public class FilingModelInfo {
    //备案的算法名称
    private String modelName;
    //备案编号
    private String modelCode;

    public String getModelCode() {
        return modelCode;
    }

    public String getModelName() {
        return modelName;
    }
}
