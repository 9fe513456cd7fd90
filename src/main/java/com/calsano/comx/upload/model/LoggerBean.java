/*
 * Mutable holder for a list of objKeys, stored as given by the setter.
 */
package com.calsano.comx.upload.model;

import java.util.List;

public class LoggerBean {

    private List<String> objKeys;

    public List<String> getObjKeys() {
        return objKeys;
    }

    public void setObjKeys(List<String> objKeys) {
        this.objKeys = objKeys;
    }
}
