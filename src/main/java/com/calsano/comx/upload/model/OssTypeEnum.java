/*
 * Seventeen image-processing operations, each with an int value numbered 0 to 16 in declaration
 * order, a lower-case type string and a Chinese description. getOssType maps a type string back to
 * its constant.
 */
package com.calsano.comx.upload.model;

public enum OssTypeEnum {

    /**
     * 图片尺寸
     */
    RESIZE(0, "resize", "图片缩放"),
    /**
     * 图片水印
     */
    WATERMARK(1, "watermark", "图片水印"),
    /**
     * 自定义裁剪
     */
    CROP(2, "crop", "自定义裁剪"),
    /**
     * 质量变换
     */
    QUALITY(3, "quality", "质量变换"),
    /**
     * 转换图片格式
     */
    FORMAT(4, "format", "转换图片格式"),
    /**
     * 获取图片信息
     */
    INFO(5, "info", "获取信息"),
    /**
     * 自适应方向
     */
    AUTO(6, "auto-orient", "自适应方向"),

    /**
     * 内切圆
     */
    CIRCLE(7, "circle", "内切圆"),
    /**
     * 索引切割
     */
    INDEXCROP(8, "indexcrop", "索引切割"),
    ROUNDED(9, "rounded-corners", "圆角矩形"),
    BLUR(10, "blur", "模糊效果"),
    ROTATE(11, "rotate", "旋转"),
    INTERLACE(12, "interlace", "渐进显示"),
    AVERAGE(13, "average-hue", "获取图片主色调"),
    BRIGHT(14, "bright", "亮度"),
    SHARPEN(15, "sharpen", "锐化"),
    CONTRAST(16, "contrast", "对比度");

    OssTypeEnum(int value, String type, String desc) {
        this.value = value;
        this.type = type;
        this.desc = desc;
    }

    /**
     * Linear scan comparing against each constant's type string, not its name: "auto-orient"
     * returns AUTO, while "AUTO" or "auto" returns null. Matching is case-sensitive, and unknown
     * or null input returns null rather than throwing, so callers need a null check.
     */
    public static OssTypeEnum getOssType(String value) {
        for (OssTypeEnum type : OssTypeEnum.values()) {
            if (type.getType().equals(value)) {
                return type;
            }
        }
        return null;
    }

    private int value;
    private String type;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
