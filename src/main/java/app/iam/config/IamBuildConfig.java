/*
 * Compile-time constants for the iam library build: identifiers, release build type and empty
 * flavor, with no version fields.
 */
package app.iam.config;

public final class IamBuildConfig {

	public static final boolean DEBUG = false;

	public static final String APPLICATION_ID = "com.ralvivan.support.baselib.iam";

	@Deprecated
	public static final String APPLICATION_ID_LEGACY = "com.ralvivan.support.baselib.iam";

	public static final String BUILD_TYPE = "release";

	public static final String FLAVOR = "";

	public static final int UNSET_VALUE = -1;

	public static final String FLAVOR_NAME = "";

}
