/*
 * Two constants, OS and App, each carrying a byte value, a path segment string and a Chinese
 * description. Getters expose these values, and nothing maps a byte value back to a constant.
 */
package com.calsano.comx.upload.model;

public enum ClrTypeEnum {
    OS((byte) 0, "os","平台"),
    App((byte) 1, "app", "app");

    ClrTypeEnum(byte value,String filePath, String desc) {
        this.value = value;
        this.filePath = filePath;
        this.desc = desc;
    }

    private byte value;
    private String filePath;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public String getFilePath() {
        return filePath;
    }

    public byte getValue() {
        return value;
    }
}
