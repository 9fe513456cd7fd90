package com.calsano.comx.bean;

/**
 * getUserId.do 返回的用户标识，id 即用户token。
 */
public class TokenBean {
    //用户token
    private String id;

    public String getId() {
        return id;
    }
}
