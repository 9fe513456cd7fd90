/*
 * Serializable configuration pairing a list of storage provider configs (OssConfig) with a list of
 * per-file-type allow rules (FileRuleBean), plus a validation flag. Both lists start null and are
 * stored exactly as passed to their setters.
 */
package com.calsano.comx.upload.model;

import java.io.Serializable;
import java.util.List;

public class FileConfig implements Serializable {
    /**
     * 供应商配置
     */
    private List<OssConfig> cloudStorageConfigList;
    /**
     * 标签配置
     */
    private List<FileRuleBean> allowFileRuleList;

    /**
     * Boxed but initialised to false, so getValidateFlag, which unboxes it, has a value even when
     * setValidateFlag was never called.
     */
    private Boolean validateFlag = false;

    public List<FileRuleBean> getAllowFileRuleList() {
        return allowFileRuleList;
    }

    public List<OssConfig> getCloudStorageConfigList() {
        return cloudStorageConfigList;
    }

    public boolean getValidateFlag() {
        return validateFlag;
    }

    public void setAllowFileRuleList(List<FileRuleBean> allowFileRuleList) {
        this.allowFileRuleList = allowFileRuleList;
    }

    public void setCloudStorageConfigList(List<OssConfig> cloudStorageConfigList) {
        this.cloudStorageConfigList = cloudStorageConfigList;
    }

    public void setValidateFlag(boolean validateFlag) {
        this.validateFlag = validateFlag;
    }

    @Override
    public String toString() {
        return "FileConfig{" +
                "cloudStorageConfigList=" + cloudStorageConfigList +
                ", allowFileRuleList=" + allowFileRuleList +
                ", validateFlag=" + validateFlag +
                '}';
    }
}
