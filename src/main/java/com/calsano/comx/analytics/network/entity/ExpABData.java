package com.calsano.comx.analytics.network.entity;

/**
 * 一个 AB 实验变量的取值。
 */
public class ExpABData {
    //实验变量名
    private String key;
    //分到的取值
    private int value;

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
