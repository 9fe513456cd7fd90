/*
 * Holds fixed user-facing explanation texts shown when asking for recording, camera, location and
 * storage permissions, exposed through one shared instance whose getters each return a constant.
 * The private constructor makes INSTANCE the only object, so callers read the texts as
 * PermissionConfig.INSTANCE.getX().
 */
package com.calsano.comx.permissionutil;

/**
 * 权限配置
 *
 */
public final class PermissionConfig {
    public static final PermissionConfig INSTANCE=new PermissionConfig();
    private static final String RECORD_AUDIO_DESC="录音功能需要使用到录音权限和存储权限, 用于录制音频和保存音频文件到手机存储中。";
    private static final String CAMERA_PERMISSION_DESC ="该功能需要使用到拍照权限和存储权限, 用于拍照和保存文件到手机存储中。";
    private static final String LOCATION_PERMISSION_DESC ="该功能需要使用定位权限和存储权限, 用于获取精确位置信息";
    private static final String WRITE_EXTERNAL_STORAGE_DESC="该功能需要存储权限,用于保存文件到手机存储中。";
    private PermissionConfig(){}

    public final String getCAMERA_PERMISSION_DESC() {
        return CAMERA_PERMISSION_DESC;
    }

    public final String getLOCATION_PERMISSION_DESC() {
        return LOCATION_PERMISSION_DESC;
    }

    public final String getRECORD_AUDIO_DESC() {
        return RECORD_AUDIO_DESC;
    }

    public final String getWRITE_EXTERNAL_STORAGE_DESC() {
        return WRITE_EXTERNAL_STORAGE_DESC;
    }
}
