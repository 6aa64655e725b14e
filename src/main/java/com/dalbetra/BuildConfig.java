package com.dalbetra;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.Anshijia3rdeye";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "_3rd_eye_GCM";
    public static final int VERSION_CODE = 34;
    public static final String VERSION_NAME = "2.4";
}
