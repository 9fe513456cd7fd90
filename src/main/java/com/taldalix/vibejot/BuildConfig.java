package com.taldalix.vibejot;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.taldalix.vibejot";
    public static final String BUILD_TYPE = "release";
    public static final String COMMONS_SDK_BASE_URL = "https://api.service.example";
    public static final String COMMONS_SDK_PID = "YOUR_PID";
    public static final String COMMONS_SDK_VID = "YOUR_VID";
    public static final boolean DEBUG = false;
    public static final String POLICY_APP_NAME = "VibeJot-技术中心";
    public static final String VENDOR_BSUL = "https://api.service.example";
    public static final String VENDOR_CHANNEL = "huawei";
    public static final String VENDOR_PID = "YOUR_PID";
    public static final String VENDOR_VID = "YOUR_VID";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
