package com.fennovel.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.fennovel.tuqiang.tracksolid";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tracksolid";
    public static final int VERSION_CODE = 229;
    public static final String VERSION_NAME = "2.2.9";
    // Fields from build type: release
    public static final boolean DEBUG_LOG = false;
}
