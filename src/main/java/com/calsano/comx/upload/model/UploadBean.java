/*
 * Result of uploading one item: the caller's upload index, the objKey and objId assigned by the
 * storage service, and a width and height. MultiUploadCallBack.onResult delivers a list of these
 * alongside the failed indexes.
 */
package com.calsano.comx.upload.model;

public class UploadBean {
    /**
     * 上传标识
     */
    private Integer uploadIndex;
    /**
     * oss服务分配的路径
     */
    private String objKey;
    /**
     * oss服务分配的fileNo
     */
    private String objId;

    private long width;

    private long height;

    /**
     * Leaves uploadIndex, objKey and objId null and width and height 0 until the setters run.
     */
    public UploadBean() {
    }

    /**
     * uploadIndex is boxed, so null is accepted here; width and height are primitives and must be
     * given.
     */
    public UploadBean(Integer uploadIndex, String objKey, String objId, long width, long height) {
        this.uploadIndex = uploadIndex;
        this.objKey = objKey;
        this.objId = objId;
        this.width = width;
        this.height = height;
    }

    public long getHeight() {
        return height;
    }

    public String getObjId() {
        return objId;
    }

    public String getObjKey() {
        return objKey;
    }

    public Integer getUploadIndex() {
        return uploadIndex;
    }

    public long getWidth() {
        return width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setObjKey(String objKey) {
        this.objKey = objKey;
    }

    public void setUploadIndex(Integer uploadIndex) {
        this.uploadIndex = uploadIndex;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Labels the output UploadData rather than the class name.
        return "UploadData{" +
                "uploadIndex=" + uploadIndex +
                ", objKey='" + objKey + '\'' +
                ", objId='" + objId + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
