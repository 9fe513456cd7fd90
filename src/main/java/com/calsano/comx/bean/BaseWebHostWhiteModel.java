package com.calsano.comx.bean;

import java.util.List;

/**
 * getWhiteUrl.do 返回的网页域名白名单。
 */
public class BaseWebHostWhiteModel {
    private List<String> hostList;

    public List<String> getHostList() {
        return hostList;
    }
}
