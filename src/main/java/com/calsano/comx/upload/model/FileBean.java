/*
 * Mutable holder pairing an objId with an objKey; both start null and are set only through the
 * setters.
 */
package com.calsano.comx.upload.model;

public class FileBean {

    private String objId;

    private String objKey;

    public String getObjId() {
        return objId;
    }

    public String getObjKey() {
        return objKey;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setObjKey(String objKey) {
        this.objKey = objKey;
    }

}
