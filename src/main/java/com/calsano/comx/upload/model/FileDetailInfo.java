/*
 * Describes one uploaded file: its storage key and id, tag type, name, suffix, file size, optional
 * image dimensions and MD5. It is filled in one go through the nine-argument constructor and is
 * what UploadDetailCallBack.onSuccess delivers. The setters let any field be changed afterwards.
 */
package com.calsano.comx.upload.model;

public class FileDetailInfo {

    /**
     * 上传路径
     */
    private String objKey;

    /**
     * 资源id
     */
    private String objId;

    /**
     * 标签
     */
    private int objType;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件后缀
     */
    private String suffix;

    /**
     * 文件大小
     */
    private long size;

    /**
     * 资源宽度
     */
    private Long imgWidth;

    /**
     * 资源高度
     */
    private Long imgHeight;

    /**
     * 文件MD5
     */
    private String md5;

    /**
     * The only constructor, so every instance needs all nine values up front; imgWidth and
     * imgHeight are boxed Long and may be passed as null, while size and objType are primitives
     * and cannot be null.
     */
    public FileDetailInfo(String objKey, String objId, int objType, String fileName, String suffix, long size, Long imgWidth, Long imgHeight, String md5) {
        this.objKey = objKey;
        this.objId = objId;
        this.objType = objType;
        this.fileName = fileName;
        this.suffix = suffix;
        this.size = size;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.md5 = md5;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the boxed value as stored, possibly null, so assigning it to a primitive long throws
     * NullPointerException when no height was given.
     */
    public Long getImgHeight() {
        return imgHeight;
    }

    /**
     * Same null case as the height: a file built without a width returns null here.
     */
    public Long getImgWidth() {
        return imgWidth;
    }

    public String getMd5() {
        return md5;
    }

    public String getObjId() {
        return objId;
    }

    public String getObjKey() {
        return objKey;
    }

    public int getObjType() {
        return objType;
    }

    public long getSize() {
        return size;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImgHeight(Long imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgWidth(Long imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setObjKey(String objKey) {
        this.objKey = objKey;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
