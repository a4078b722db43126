/*
 * Compile-time constants that describe the common library build: its identifiers, release build
 * type, empty flavor, version numbers, build number and minimum API level.
 */
package app.common.config;

public final class CommonBuildConfig {

	public static final boolean DEBUG = false;

	public static final String APPLICATION_ID = "com.ralvivan.support.baselib.common";

	@Deprecated
	public static final String APPLICATION_ID_LEGACY = "com.ralvivan.support.baselib.common";

	public static final String BUILD_TYPE = "release";

	public static final String FLAVOR = "";

	/**
	 * Marker value of -1 for a setting that has not been set.
	 */
	public static final int UNSET_VALUE = -1;

	public static final String FLAVOR_NAME = "";

	/**
	 * Together with the next two fields, this gives version 1.6.0.
	 */
	public static final int MAJOR_VERSION = 1;

	public static final int MINOR_VERSION = 6;

	public static final int PATCH_VERSION = 0;

	public static final int MIN_API_LEVEL = 8;

	public static final int BUILD_NUMBER = 7068;

}
