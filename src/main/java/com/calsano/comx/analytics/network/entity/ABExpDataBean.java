package com.calsano.comx.analytics.network.entity;

import java.util.List;

/**
 * testing/get.do 返回的 AB 实验数据。
 */
public class ABExpDataBean {
    private List<ExpABData> expList;

    public List<ExpABData> getExpList() {
        return expList;
    }
}
