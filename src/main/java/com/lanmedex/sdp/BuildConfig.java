package com.lanmedex.sdp;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lanmedex.komserv";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 333;
    public static final String VERSION_NAME = "17.0.0";
}
