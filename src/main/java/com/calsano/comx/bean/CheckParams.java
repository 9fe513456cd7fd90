package com.calsano.comx.bean;

/**
 * check/config.do 返回的审核配置：是否需要审核、审核前是否压缩。
 */
public class CheckParams {
    //是否需要审核
    private boolean checkFlag;
    //是否先压缩
    private boolean compressFlag;

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public boolean isCompressFlag() {
        return compressFlag;
    }

    @Override
    public String toString() {
        return "CheckParams{" +
                "checkFlag=" + checkFlag +
                ", compressFlag=" + compressFlag +
                '}';
    }
}
