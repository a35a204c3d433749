package com.syvara.drawme2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.syvara.drawme2";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "0.2.39";
    public static final int VERSION_CODE = 55;
}
