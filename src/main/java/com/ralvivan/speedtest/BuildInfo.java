/*
 * Build-time constants as public static final fields; the int, boolean and String ones are
 * compile-time constants, so Java copies their values into each place that reads them.
 */
package com.ralvivan.speedtest;

public final class BuildInfo {
    public static final int VERSION_CODE = 16841;
    public static final int MIN_SDK_LEVEL = 0;
    public static final int TARGET_SDK_LEVEL = 0;
    public static final int BUILD_LEVEL = 0;
    public static final int BUILD_FLAGS = 0;
    /**
     * Both flags are false here, so any branch that tests them as constants never runs in this
     * build.
     */
    public static final boolean DEBUG = false;
    public static final boolean ENABLE_LOGGING = false;
    public static final String APPLICATION_ID = "com.ralvivan.speedtest.banana";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final String VERSION_NAME = "1.06.08.41";
    public static final int SCREEN_WIDTH = 960;
    public static final int SCREEN_HEIGHT = 35;
    public static final int TIMEOUT_SECONDS = 30;
    public static final int RETRY_COUNT = 5;
    public static final int MAX_WIDTH = 760;
    public static final int MAX_HEIGHT = 30;
    public static final int PADDING = 70;
    public static final int SPACING = 5;
}
