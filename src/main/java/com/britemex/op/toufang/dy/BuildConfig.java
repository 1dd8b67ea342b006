package com.britemex.op.toufang.dy;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.britemex.op.toufang.dy";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "4.5.0.503567";
    public static final int VERSION_CODE = 503567;
}
