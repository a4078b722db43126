/*
 * Holds logging constants; DEFAULT_TAG is empty, and ENABLED is true, parsed from the string
 * "true" when the class initializes.
 */
package app.logger;

public final class LogConfig {

    public static final String PACKAGE_NAME = "com.tool.loggerpro";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.tool.loggerpro";
    public static final String DEFAULT_TAG = "";

    public static final String VERSION_NAME = "1.0";
    public static final String LOG_LEVEL = "debug";
    public static final boolean ENABLED = Boolean.parseBoolean("true");

    public static final int LOG_VERSION = 1;
}
