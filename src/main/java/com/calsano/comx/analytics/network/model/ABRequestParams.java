package com.calsano.comx.analytics.network.model;

import java.util.Map;

/**
 * testing/get.do 的请求体。
 */
public class ABRequestParams {
    //实验变量名 -> 默认取值
    private Map<String, Integer> expVars;

    public void setExpVars(Map<String, Integer> expVars) {
        this.expVars = expVars;
    }
}
