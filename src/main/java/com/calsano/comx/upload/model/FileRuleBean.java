/*
 * Serializable upload rule for one file type: the allowed suffixes, a maximum size, and a maximum
 * width and height that the field comments apply to images and videos. FileConfig holds a list of
 * these.
 */
package com.calsano.comx.upload.model;

import java.io.Serializable;
import java.util.List;

public class FileRuleBean implements Serializable {

    /**
     * Boxed Integer type key; every limit field is also boxed, so any of them can be null when a
     * rule omits it.
     */
    private Integer fileType;

    //格式后缀
    private List<String> suffixList;
    //大小
    private Integer fileSizeMax;
    //宽度(图片、视频)
    private Integer widthMax;
    //高度(图片、视频)
    private Integer heightMax;

    public Integer getFileSizeMax() {
        return fileSizeMax;
    }

    public Integer getFileType() {
        return fileType;
    }

    public Integer getHeightMax() {
        return heightMax;
    }

    public List<String> getSuffixList() {
        return suffixList;
    }

    public Integer getWidthMax() {
        return widthMax;
    }

    public void setFileSizeMax(Integer fileSizeMax) {
        this.fileSizeMax = fileSizeMax;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public void setHeightMax(Integer heightMax) {
        this.heightMax = heightMax;
    }

    public void setSuffixList(List<String> suffixList) {
        this.suffixList = suffixList;
    }

    public void setWidthMax(Integer widthMax) {
        this.widthMax = widthMax;
    }

    @Override
    public String toString() {
        // Labels the output AllowFileRule rather than the class name.
        return "AllowFileRule{" +
                "fileType=" + fileType +
                ", suffixList=" + suffixList +
                ", fileSizeMax=" + fileSizeMax +
                ", widthMax=" + widthMax +
                ", heightMax=" + heightMax +
                '}';
    }
}
