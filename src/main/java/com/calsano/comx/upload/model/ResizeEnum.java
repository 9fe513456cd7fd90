/*
 * Three pixel sizes, 360, 236 and 178, read through the public size field.
 */
package com.calsano.comx.upload.model;

public enum  ResizeEnum{
    PX_360(360),
    PX_236(236),
    PX_178(178);

    public int size;

    ResizeEnum(int size) {
        this.size = size;
    }
}
